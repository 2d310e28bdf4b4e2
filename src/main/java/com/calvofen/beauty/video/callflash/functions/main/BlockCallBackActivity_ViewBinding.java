/*
 * Finds the two views named by BlockCallBackActivity's @BindView fields in the inflated layout and
 * assigns them to the activity. unbind clears them again.
 */
package com.calvofen.beauty.video.callflash.functions.main;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvofen.beauty.video.callflash.R;

public class BlockCallBackActivity_ViewBinding implements Unbinder {
  private BlockCallBackActivity target;

  public BlockCallBackActivity_ViewBinding(BlockCallBackActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.close = Utils.findRequiredView(source, R.id.close, "field 'close'");
  }

  @Override
  public void unbind() {
    BlockCallBackActivity target = this.target;
    // target is nulled on the first unbind, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.close = null;
  }
}
