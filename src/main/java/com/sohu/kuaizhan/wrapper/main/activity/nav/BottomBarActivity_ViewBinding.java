/*
 * Extends the base main activity binding with the bottom frame: the constructor binds the
 * superclass views first and then mBottomFrame, and unbind releases both.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity_ViewBinding;

public class BottomBarActivity_ViewBinding<T extends BottomBarActivity> extends BaseMainActivity_ViewBinding<T> {
  @UiThread
  public BottomBarActivity_ViewBinding(T target, View source) {
    super(target, source);

    target.mBottomFrame = Utils.findRequiredViewAsType(source, R.id.bottom_frame, "field 'mBottomFrame'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // target is copied before super.unbind because that call clears this.target, and the copy is
    // still needed to null mBottomFrame.
    T target = this.target;
    super.unbind();

    target.mBottomFrame = null;
  }
}
