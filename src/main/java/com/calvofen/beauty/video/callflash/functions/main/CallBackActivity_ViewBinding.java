/*
 * Finds each view named by CallBackActivity's @BindView fields in the inflated layout, casting
 * where a specific type is declared, and assigns it to the activity. unbind sets all of them back
 * to null.
 */
package com.calvofen.beauty.video.callflash.functions.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvofen.beauty.video.callflash.R;

import pl.droidsonroids.gif.GifImageView;

public class CallBackActivity_ViewBinding implements Unbinder {
  private CallBackActivity target;

  public CallBackActivity_ViewBinding(CallBackActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view is not the stated class; the
    // string names the field in that error.
    target.head = Utils.findRequiredViewAsType(source, R.id.head, "field 'head'", ImageView.class);
    target.state = Utils.findRequiredViewAsType(source, R.id.state, "field 'state'", TextView.class);
    target.number = Utils.findRequiredViewAsType(source, R.id.number, "field 'number'", TextView.class);
    target.detail = Utils.findRequiredViewAsType(source, R.id.detail, "field 'detail'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", TextView.class);
    // detailLayout and gift_content are plain View fields, so they are looked up without a cast.
    target.detailLayout = Utils.findRequiredView(source, R.id.detailLayout, "field 'detailLayout'");
    target.close = Utils.findRequiredViewAsType(source, R.id.close, "field 'close'", ImageView.class);
    // Bound as a GifImageView so it can display GifDrawable instances.
    target.ivCallbackGift = Utils.findRequiredViewAsType(source, R.id.iv_callback_gift, "field 'ivCallbackGift'", GifImageView.class);
    target.tvCallbackGiftDesc = Utils.findRequiredViewAsType(source, R.id.tv_callback_gift_desc, "field 'tvCallbackGiftDesc'", TextView.class);
    target.gift_content = Utils.findRequiredView(source, R.id.gift_content, "field 'gift_content'");
  }

  @Override
  public void unbind() {
    CallBackActivity target = this.target;
    // Bindings can be cleared only once; a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so the check above catches any repeat call.
    this.target = null;

    target.head = null;
    target.state = null;
    target.number = null;
    target.detail = null;
    target.button = null;
    target.detailLayout = null;
    target.close = null;
    target.ivCallbackGift = null;
    target.tvCallbackGiftDesc = null;
    target.gift_content = null;
  }
}
