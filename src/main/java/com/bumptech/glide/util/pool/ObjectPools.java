package com.bumptech.glide.util.pool;

import android.util.Log;

import androidx.core.util.Pools;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps androidx pools so that acquire() falls back to a Factory when the pool is empty, and
 * release() resets each object before it goes back.
 */
public final class ObjectPools {
  /**
   * One shared instance serves every type. The unchecked cast in noOpResetter() holds because
   * reset never touches its argument.
   */
  private static final Resetter<Object> NO_OP_RESETTER =
      new Resetter<Object>() {
        @Override
        public void reset(Object object) {
          // Do nothing.
        }
      };

  private static <T extends Poolable> Pools.Pool<T> wrapPool(Pools.Pool<T> pool,
      Factory<T> factory) {
    return wrapPool(pool, factory, ObjectPools.<T>noOpResetter());
  }

  private static <T> Pools.Pool<T> wrapPool(Pools.Pool<T> pool, Factory<T> factory,
      Resetter<T> resetter) {
    return new FactoryPool<T>(pool, factory, resetter);
  }

  @SuppressWarnings("unchecked")
  private static <T> Resetter<T> noOpResetter() {
    return (Resetter<T>) NO_OP_RESETTER;
  }

  /**
   * Returns a Pool backed by a {@link Pools.SimplePool} and using the given factory for creation.
   *
   * @param size  The maximum number of objects that can be stored in the pool.
   * @param factory The factory.
   * @param <T> The type of object the pool will hold.
   */
  public static <T extends Poolable> Pools.Pool<T> simplePool(int size, Factory<T> factory) {
    return wrapPool(new Pools.SimplePool<T>(size), factory);
  }

  public static <T> Pools.Pool<List<T>> listPool() {
    // Keeps at most 20 spare lists. Releases beyond that are dropped by the SimplePool.
    return listPool(20);
  }

  public static <T> Pools.Pool<List<T>> listPool(int size) {
    return wrapPool(new Pools.SimplePool<List<T>>(size),
        new Factory<List<T>>() {
          @Override
          public List<T> create() {
            return new ArrayList<T>();
          }
        },
        new Resetter<List<T>>() {
          @Override
          public void reset(List<T> object) {
            // Clearing happens before pool.release, so a list is emptied even when a full pool
            // then rejects it.
            object.clear();
          }
        });
  }

  private static final class FactoryPool<T> implements Pools.Pool<T> {
    private final Factory<T> factory;
    private final Resetter<T> resetter;
    private final Pools.Pool<T> pool;

    FactoryPool(Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
      // An empty pool returns null, and a new instance is built in that case.
      T result = pool.acquire();
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      // Reused and freshly created objects alike are marked in-use here.
      if (result instanceof Poolable) {
        ((Poolable) result).getStateVerifier().setRecycled(false);
      }
      return result;
    }

    @Override
    public boolean release(T instance) {
      // Order matters: mark recycled, reset, then offer to the pool. The return value is false
      // when the pool is already full.
      if (instance instanceof Poolable) {
        ((Poolable) instance).getStateVerifier().setRecycled(true);
      }
      resetter.reset(instance);
      return pool.release(instance);
    }
  }

  /**
   * Allows resetting objects before they are re-added to a pool to avoid leaking data between uses.
   *
   * @param <T> The type of object that will be reset.
   */
  public interface Resetter<T> {
     void reset(T object);
  }

  /**
   * Allows creation of a new instance of an object if no cached objects are available in the pool.
   *
   * @param <T> The type of object that will be created.
   */
  public interface Factory<T> {
    T create();
  }

  /**
   * Allows implementers to return a {@link StateVerifier} that tracks whether pooled objects
   * are recycled.
   */
  public interface Poolable {
    StateVerifier getStateVerifier();
  }
}
