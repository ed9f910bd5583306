/*
 * Fills the eight view fields of BaseMainActivity from the source view by resource ID, using
 * Butter Knife's required lookups, which fail if a view is absent or of the wrong type. unbind
 * nulls those fields and drops the target, so a second unbind throws.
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

public class BaseMainActivity_ViewBinding<T extends BaseMainActivity> implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the bindings as cleared.
     */
    protected T target;

    @UiThread
    public BaseMainActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each typed lookup casts to the given class, and the quoted field name appears in the
        // error when the view is missing.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", KWebView.class);
        target.mPlaceHolder = Utils.findRequiredViewAsType(source, R.id.placeholder, "field 'mPlaceHolder'", ImageView.class);
        target.mTopBar = Utils.findRequiredView(source, R.id.layout_top_bar, "field 'mTopBar'");
        target.mLogoLayout = Utils.findRequiredView(source, R.id.logo_layout, "field 'mLogoLayout'");
        target.mLeftTextView = Utils.findRequiredViewAsType(source, R.id.tv_left_drawer, "field 'mLeftTextView'", KZTextView.class);
        target.mRightTextView = Utils.findRequiredViewAsType(source, R.id.tv_right_drawer, "field 'mRightTextView'", KZTextView.class);
        target.mLogoImageView = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'mLogoImageView'", ImageView.class);
        target.mNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A repeated unbind fails loudly instead of silently nulling fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mWebView = null;
        target.mPlaceHolder = null;
        target.mTopBar = null;
        target.mLogoLayout = null;
        target.mLeftTextView = null;
        target.mRightTextView = null;
        target.mLogoImageView = null;
        target.mNameTextView = null;

        this.target = null;
    }
}
