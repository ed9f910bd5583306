/*
 * Fills and clears the view fields of a ClubActivity. The constructor looks up each view by id in
 * the source view and writes it into the target's fields. unbind sets the same fields back to null
 * and forgets the target, so a binding can be cleared only once.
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

/**
 * Description: ClubActivity_ViewBinding
 */

public class ClubActivity_ViewBinding<T extends ClubActivity> implements Unbinder {
    protected T target;

    @UiThread
    public ClubActivity_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredView throws an exception naming the field if the id is missing, so every one
        // of these ids must exist in the layout.
        target.mTopBar = Utils.findRequiredView(source, R.id.layout_comm_top_bar, "field 'mTopBar'");
        target.mBackArrow = Utils.findRequiredView(source, R.id.iv_back_arrow, "field 'mBackArrow'");
        target.mSiteImageView = Utils.findRequiredViewAsType(source, R.id.iv_site, "field 'mSiteImageView'", ImageView.class);
        target.mCommNameView = Utils.findRequiredViewAsType(source, R.id.tv_comm_name, "field 'mCommNameView'", TextView.class);
        target.mDrawerView = Utils.findRequiredView(source, R.id.iv_drawer, "field 'mDrawerView'");
        target.mSearchView = Utils.findRequiredView(source, R.id.iv_search, "field 'mSearchView'");
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", KWebView.class);
        target.mPlaceHolder = Utils.findRequiredViewAsType(source, R.id.placeholder, "field 'mPlaceHolder'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.mTopBar = null;
        target.mBackArrow = null;
        target.mSiteImageView = null;
        target.mCommNameView = null;
        target.mDrawerView = null;
        target.mSearchView = null;
        target.mWebView = null;
        target.mPlaceHolder = null;

        this.target = null;
    }
}
