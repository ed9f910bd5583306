/*
 * Wires the views of an OtherActivity layout into its fields and later releases them. The
 * constructor looks up each view by id inside source and assigns it to the matching target field.
 * It fails if a view is missing or has the wrong type. unbind clears those fields and the stored
 * target, so it can succeed only once per binding.
 */
package com.sohu.kuaizhan.wrapper.main.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.widget.KZTextView;

public class OtherActivity_ViewBinding<T extends OtherActivity> implements Unbinder {
  /**
   * Kept so unbind can reach the same activity; it becomes null after unbind, which is how a
   * second unbind call is detected and rejected.
   */
  protected T target;

  @UiThread
  public OtherActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredView(source, R.id.layout_top_bar, "field 'mTopBar'");
    target.mLeftButton = Utils.findRequiredViewAsType(source, R.id.tv_left_drawer, "field 'mLeftButton'", KZTextView.class);
    target.mRightButton = Utils.findRequiredViewAsType(source, R.id.tv_right_drawer, "field 'mRightButton'", KZTextView.class);
    target.mNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameTextView'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", KWebView.class);
    target.mPlaceHolder = Utils.findRequiredViewAsType(source, R.id.placeholder, "field 'mPlaceHolder'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTopBar = null;
    target.mLeftButton = null;
    target.mRightButton = null;
    target.mNameTextView = null;
    target.mWebView = null;
    target.mPlaceHolder = null;

    this.target = null;
  }
}
