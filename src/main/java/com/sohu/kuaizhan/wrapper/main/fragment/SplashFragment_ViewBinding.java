/*
 * Connects SplashFragment's content image and two skip buttons to views in its inflated layout,
 * and clears them on unbind.
 */
package com.sohu.kuaizhan.wrapper.main.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sohu.kuaizhan.wrapper.R;

public class SplashFragment_ViewBinding<T extends SplashFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SplashFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has another type, and the message names
    // the field.
    target.mContentImage = Utils.findRequiredViewAsType(source, R.id.splash_and_ads, "field 'mContentImage'", ImageView.class);
    target.mTopSkipButton = Utils.findRequiredViewAsType(source, R.id.ib_skip_1, "field 'mTopSkipButton'", ImageButton.class);
    target.mBottomSkipButton = Utils.findRequiredViewAsType(source, R.id.ib_skip_2, "field 'mBottomSkipButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mContentImage = null;
    target.mTopSkipButton = null;
    target.mBottomSkipButton = null;

    // Clearing the reference releases the fragment and marks the bindings as cleared.
    this.target = null;
  }
}
