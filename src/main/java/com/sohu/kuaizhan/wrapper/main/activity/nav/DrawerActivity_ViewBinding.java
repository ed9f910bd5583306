/*
 * Binds the drawer navigation activity's view fields to views looked up by resource id in the
 * source view, after the parent binding has bound the fields shared by all main screens. The
 * constructor fills sixteen fields on the target: some as plain views and the rest cast to their
 * widget type. unbind reads the target, lets the parent release its own state, then sets the same
 * sixteen fields to null so the activity no longer holds references to its views.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity_ViewBinding;

public class DrawerActivity_ViewBinding<T extends DrawerActivity> extends BaseMainActivity_ViewBinding<T> {
  @UiThread
  public DrawerActivity_ViewBinding(T target, View source) {
    // The parent binding runs first, so the base activity's fields are already bound before the
    // drawer fields are looked up.
    super(target, source);

    // findRequiredViewAsType fails with the quoted field description if the id is absent from the
    // layout or the view is not of the given class. The description is only used in that error
    // message.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'mDrawerLayout'", DrawerLayout.class);
    // findRequiredView returns a plain View with no cast, so these fields accept any view type in
    // the layout.
    target.mDrawerView = Utils.findRequiredView(source, R.id.layout_drawer, "field 'mDrawerView'");
    target.mUserInfoBg = Utils.findRequiredView(source, R.id.layout_user_info_bg, "field 'mUserInfoBg'");
    target.mUserInfoLayout = Utils.findRequiredView(source, R.id.layout_user_info, "field 'mUserInfoLayout'");
    target.mUserImageView = Utils.findRequiredViewAsType(source, R.id.iv_drawer, "field 'mUserImageView'", ImageView.class);
    target.mUserNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'mUserNameTextView'", TextView.class);
    target.mDrawerMenuList = Utils.findRequiredViewAsType(source, R.id.drawer_menu_list, "field 'mDrawerMenuList'", ListView.class);
    // The four action views are bound here, and their icon images are bound separately below, so
    // each action has both a view and an icon field.
    target.mHomeView = Utils.findRequiredView(source, R.id.home, "field 'mHomeView'");
    target.mRefreshView = Utils.findRequiredView(source, R.id.refresh, "field 'mRefreshView'");
    target.mShareView = Utils.findRequiredView(source, R.id.share, "field 'mShareView'");
    target.mSettingView = Utils.findRequiredView(source, R.id.setting, "field 'mSettingView'");
    target.mHomeImageView = Utils.findRequiredViewAsType(source, R.id.home_iv, "field 'mHomeImageView'", ImageView.class);
    target.mRefreshImageView = Utils.findRequiredViewAsType(source, R.id.refresh_iv, "field 'mRefreshImageView'", ImageView.class);
    target.mShareImageView = Utils.findRequiredViewAsType(source, R.id.share_iv, "field 'mShareImageView'", ImageView.class);
    target.mSettingImageView = Utils.findRequiredViewAsType(source, R.id.setting_iv, "field 'mSettingImageView'", ImageView.class);
    target.mDrawerImageView = Utils.findRequiredViewAsType(source, R.id.iv_navi_drawer, "field 'mDrawerImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local before super.unbind(), because the field is inherited and
    // the parent's unbind may clear it.
    T target = this.target;

    super.unbind();

    // Each field bound in the constructor is nulled here; a field added above must also be cleared
    // in this list.
    target.mDrawerLayout = null;
    target.mDrawerView = null;
    target.mUserInfoBg = null;
    target.mUserInfoLayout = null;
    target.mUserImageView = null;
    target.mUserNameTextView = null;
    target.mDrawerMenuList = null;
    target.mHomeView = null;
    target.mRefreshView = null;
    target.mShareView = null;
    target.mSettingView = null;
    target.mHomeImageView = null;
    target.mRefreshImageView = null;
    target.mShareImageView = null;
    target.mSettingImageView = null;
    target.mDrawerImageView = null;
  }
}
