/*
 * Tests Glide's pool helper ObjectPools. A simple pool builds items only when it is empty, marks
 * released items as recycled and hands them back in use again. A list pool empties each list on
 * release and reuses it.
 */
package org.obvivex;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.core.util.Pools;

import com.bumptech.glide.util.pool.ObjectPools;
import com.bumptech.glide.util.pool.StateVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The pool helper com.bumptech.glide.util.pool.ObjectPools, kept with the other library parts. */
@RunWith(RobolectricTestRunner.class)
public class ObjectPoolsTest {
    /**
     * The smallest Poolable: it only exposes the StateVerifier the pool uses to flag recycling.
     */
    static class Item implements ObjectPools.Poolable {
        final StateVerifier verifier = StateVerifier.newInstance();

        @Override
        public StateVerifier getStateVerifier() {
            return verifier;
        }
    }

    @Test
    public void simplePoolCreatesWhenEmptyAndHandsBackReleasedOnes() {
        // Capacity 2, with the factory called only when the pool holds nothing.
        Pools.Pool<Item> pool = ObjectPools.simplePool(2, Item::new);
        Item item = pool.acquire();
        assertTrue(pool.release(item));
        try {
            // While the item sits in the pool it reports recycled, so throwIfRecycled throws.
            item.verifier.throwIfRecycled();
            fail("a released item is marked recycled");
        } catch (IllegalStateException expected) {
        }
        assertSame(item, pool.acquire());
        item.verifier.throwIfRecycled(); // in use again
        // The pool is empty again, so a further acquire builds a new item.
        assertNotSame(item, pool.acquire());
    }

    @Test
    public void listPoolClearsAListOnRelease() {
        Pools.Pool<List<String>> pool = ObjectPools.listPool();
        List<String> list = pool.acquire();
        list.add("x");
        pool.release(list);
        // Release clears the list, and that same empty instance is handed out next.
        assertTrue(list.isEmpty());
        assertSame(list, pool.acquire());
    }
}
