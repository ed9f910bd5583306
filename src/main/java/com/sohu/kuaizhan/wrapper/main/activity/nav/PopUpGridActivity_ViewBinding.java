/*
 * Binds the grid menu activity's "show all" image, horizontal menu list and parent frame by
 * resource id, after the parent binding has bound the fields shared by all main screens. unbind
 * lets the parent release its state, then sets these three fields to null.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity_ViewBinding;

public class PopUpGridActivity_ViewBinding<T extends PopUpGridActivity> extends BaseMainActivity_ViewBinding<T> {
  @UiThread
  public PopUpGridActivity_ViewBinding(T target, View source) {
    super(target, source);

    // Each lookup fails with the quoted field description if the id is missing or the view is not
    // the given class.
    target.mMoreImageView = Utils.findRequiredViewAsType(source, R.id.iv_show_all, "field 'mMoreImageView'", ImageView.class);
    target.mMenus = Utils.findRequiredViewAsType(source, R.id.rv_menus, "field 'mMenus'", RecyclerView.class);
    target.mParentFrame = Utils.findRequiredViewAsType(source, R.id.parent_frame, "field 'mParentFrame'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    // The target is kept in a local because the parent's unbind may clear the inherited field.
    T target = this.target;

    super.unbind();

    target.mMoreImageView = null;
    target.mMenus = null;
    target.mParentFrame = null;
  }
}
