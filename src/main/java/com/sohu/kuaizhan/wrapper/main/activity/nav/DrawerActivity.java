/*
 * Main screen variant whose navigation is a side drawer holding a menu list, a user info header
 * and home, refresh, share and setting shortcuts. initView uses the navigation type to choose
 * which control opens the drawer and on which side, then sizes the drawer. initDrawerView then
 * wires up the list, the header and the shortcuts. Most shortcut taps only close the drawer and
 * set a flag, and the drawer-closed callback runs the matching action, so the next page opens
 * after the close finishes. The user's avatar and name are fetched at start when an access token
 * exists and again on each login event, and are reset on logout.
 */
package com.sohu.kuaizhan.wrapper.main.activity.nav;

import android.graphics.PorterDuff;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.event.LogInEvent;
import com.sohu.kuaizhan.wrapper.event.LogOutEvent;
import com.sohu.kuaizhan.wrapper.main.activity.BaseMainActivity;
import com.sohu.kuaizhan.wrapper.navi.drawer.KZDrawerMenuAdapter;

import java.io.IOException;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.navimode.MenuItem;
import lib.kuaizhan.sohu.com.baselib.navimode.NaviDataDetail;
import lib.kuaizhan.sohu.com.baselib.navimode.UserData;
import lib.kuaizhan.sohu.com.baselib.network.OkHttpManager;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 抽屉式导航Activity
 */

public class DrawerActivity extends BaseMainActivity
        implements View.OnClickListener{

    @BindView(R.id.drawer)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.layout_drawer)
    View mDrawerView;



    @BindView(R.id.drawer_menu_list)
    ListView mDrawerMenuList;

    @BindView(R.id.layout_user_info)
    View mUserInfoLayout;
    @BindView(R.id.layout_user_info_bg)
    View mUserInfoBg;
    @BindView(R.id.iv_drawer)
    ImageView mUserImageView;
    @BindView(R.id.tv_user_name)
    TextView mUserNameTextView;

    @BindView(R.id.home)
    View mHomeView;
    @BindView(R.id.refresh)
    View mRefreshView;
    @BindView(R.id.share)
    View mShareView;
    @BindView(R.id.setting)
    View mSettingView;

    @BindView(R.id.home_iv)
    ImageView mHomeImageView;
    @BindView(R.id.refresh_iv)
    ImageView mRefreshImageView;
    @BindView(R.id.share_iv)
    ImageView mShareImageView;
    @BindView(R.id.setting_iv)
    ImageView mSettingImageView;

    @BindView(R.id.iv_navi_drawer)
    ImageView mDrawerImageView;

    /**
     * Created in initDrawerView; notifyNaviStateChanged and the item click listener both rely on
     * it being set.
     */
    private KZDrawerMenuAdapter mDrawerListAdapter;

    /**
     * Pending-action flags: taps set them while the drawer closes, onDrawerClosed consumes them
     * once, and then all are reset to false.
     */
    private boolean mNeedLogin;
    private boolean mNeedShare;
    private boolean mNeedGoHomePage;
    private boolean mNeedGoSetting;
    /**
     * True between a successful user info load and the next logout.
     */
    private boolean mHasUserData;
    /**
     * Counts logouts, so a user info reply to a request sent before the last logout is dropped.
     */
    private int mLogOutCount;

    @Override
    protected int getContentView() {
        return R.layout.activity_drawer;
    }

    @Override
    protected void initView() {
        super.initView();

        final NaviDataDetail detail = mNaviInfo.data.navaDataDetail;

        View.OnClickListener drawerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
                    mDrawerLayout.closeDrawer(mDrawerView);
                } else {
                    mDrawerLayout.openDrawer(mDrawerView);
                }
            }
        };

        // The drawer side is set through its layout params. Type 2 uses the right text view as the
        // opener, and any other value that is not 1, including 3, falls through to
        // mDrawerImageView.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerView.getLayoutParams();
        LogUtils.e(detail.naviType);
        // 类型1: 左侧按钮打开抽屉; 其余类型抽屉从右侧打开
        if (detail.getNaviType() == 1) {
            mLeftTextView.setVisibility(View.VISIBLE);
            mLeftTextView.setText("\ue802");
            mLeftTextView.setTextColor(KZApplication.getInstance().mTextColor);
            mLeftTextView.setOnClickListener(drawerClickListener);
        } else {
            params.gravity = Gravity.RIGHT;
            if (detail.getNaviType() == 2) {
                mRightTextView.setVisibility(View.VISIBLE);
                mRightTextView.setText("\ue802");
                mRightTextView.setTextColor(KZApplication.getInstance().mTextColor);
                mRightTextView.setOnClickListener(drawerClickListener);
            } else {
                mDrawerImageView.setVisibility(View.VISIBLE);
                mDrawerImageView.setOnClickListener(drawerClickListener);
            }
        }

        // The drawer takes 70% of the screen width, so 1080 px gives 756 px. requestLayout makes
        // the changed params take effect.
        params.width = (int) (KZApplication.mScreenWidth * 0.7f);
        mDrawerView.requestLayout();

        // 类型3不显示顶部栏
        if (detail.getNaviType() != 3) {
            initTopBarTextAndLogo();
        } else {
            mTopBar.setVisibility(View.GONE);
        }

        initDrawerView();
    }

    private void initDrawerView() {
        // Logo点击事件
        mLogoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHomePage();
            }
        });

        mDrawerListAdapter = new KZDrawerMenuAdapter(this, mNaviInfo.data.navaDataDetail.menuItemList
                , KZApplication.getInstance().mThemeColor, mShouldShowIcon);
        mDrawerMenuList.setAdapter(mDrawerListAdapter);
        // The listener holds the same list the adapter shows, so list positions map one-to-one
        // onto menu items.
        mDrawerMenuList.setOnItemClickListener(new DrawerItemClickListener
                (mNaviInfo.data.navaDataDetail.menuItemList));

        // The header appears only when the navigation data asks for login. Tapping the avatar or
        // the name defers the login page until the drawer has closed.
        if (mNaviInfo.data.navaDataDetail.shouldShowLogin) {
            mUserInfoLayout.setVisibility(View.VISIBLE);
            mUserNameTextView.setTextColor(KZApplication.getInstance().mTextColor);
            mUserInfoBg.setBackgroundColor(KZApplication.getInstance().mThemeColor);

            mUserImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.closeDrawer(mDrawerView);
                    mNeedLogin = true;
                }
            });

            mUserNameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDrawerLayout.closeDrawer(mDrawerView);
                    mNeedLogin = true;
                }
            });
        } else {
            mUserInfoLayout.setVisibility(View.GONE);
        }

        // Drawer抽屉打开关闭事件回调
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // If several flags are set before the close finishes, they run in this fixed
                // order: share, login, home, setting. All four are then cleared so each action
                // fires only once.
                if (mNeedShare) {
                    share(null, null, null);
                }
                if (mNeedLogin) {
                    loadLoginPage();
                }
                if (mNeedGoHomePage) {
                    loadHomePage();
                }
                if (mNeedGoSetting) {
                    goSettingPage();
                }

                mNeedShare = false;
                mNeedLogin = false;
                mNeedGoHomePage = false;
                mNeedGoSetting = false;
            }
        });

        mHomeView.setOnClickListener(this);
        mRefreshView.setOnClickListener(this);
        mShareView.setOnClickListener(this);
        mSettingView.setOnClickListener(this);

        mHomeImageView.setColorFilter(getResources().getColor(R.color.drawer_image_color)
                , PorterDuff.Mode.MULTIPLY);
        mRefreshImageView.setColorFilter(getResources().getColor(R.color.drawer_image_color)
                , PorterDuff.Mode.MULTIPLY);
        mShareImageView.setColorFilter(getResources().getColor(R.color.drawer_image_color)
                , PorterDuff.Mode.MULTIPLY);
        mSettingImageView.setColorFilter(getResources().getColor(R.color.drawer_image_color)
                , PorterDuff.Mode.MULTIPLY);

        // The user is fetched at start only when the access token is non-empty; otherwise the
        // header keeps its layout defaults until a login event arrives.
        if (!TextUtils.isEmpty(KZApplication.getInstance().mAccessToken)) {
            refreshUserAvatar(KZApplication.getInstance().mHomeUrl);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home:
                mDrawerLayout.closeDrawer(mDrawerView);
                mNeedGoHomePage = true;
                break;
            case R.id.refresh:
                mDrawerLayout.closeDrawer(mDrawerView);
                // Refresh runs immediately, unlike the other shortcuts, which wait for the drawer
                // to close.
                refresh();
                break;
            case R.id.share:
                mDrawerLayout.closeDrawer(mDrawerView);
                mNeedShare = true;
                break;
            case R.id.setting:
                mDrawerLayout.closeDrawer(mDrawerView);
                mNeedGoSetting = true;
                break;
        }
    }

    /**
     * Requests the current user from homeUrl plus "/club/apiv1/me" with the app cookie, appending
     * the current time in milliseconds as a query parameter. The body is parsed on the OkHttp
     * callback thread and the view update is posted back with runOnUiThread. Failures and
     * unsuccessful responses leave the header unchanged, and an empty homeUrl sends nothing.
     */
    public void refreshUserAvatar(String homeUrl) {
        if (TextUtils.isEmpty(homeUrl)){
            return;
        }

        final Request request = new Request.Builder()
                .addHeader("Cookie", KZApplication.getInstance().getCookie())
                .url(homeUrl + "/club/apiv1/me?time=" + System.currentTimeMillis())
                .build();
        final int logOutCount = mLogOutCount;
        OkHttpManager.getInstance().getNormalClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    final UserData userData = GsonHelper.getInstance().fromJson(response.body().string(), UserData.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (logOutCount != mLogOutCount) {
                                return;
                            }
                            try {
                                // The flag is set before loadUserInfo runs, and any exception
                                // thrown while filling the views is swallowed so it cannot crash
                                // the main thread.
                                mHasUserData = true;
                            loadUserInfo(userData);
                            } catch (Exception e) {

                            }
                        }
                    });
                }
                response.close();
            }
        });
    }

    /**
     * Loads avatar.midUrl into the header image with Glide. The name is replaced only when a
     * nickname is present, so an empty nickname keeps whatever text is already shown.
     */
    private void loadUserInfo(UserData userData) {
        Glide.with(this)
                .load(userData.avatar.midUrl)
                .into(mUserImageView);
        if (!TextUtils.isEmpty(userData.nickName)) {
            mUserNameTextView.setText(userData.nickName);
        }
    }

    /**
     * Restores the header to its logged-out look: the placeholder avatar and the please_login
     * text.
     */
    public void clearUserAvatar() {
        mLogOutCount++;
        mHasUserData = false;
        mUserImageView.setImageResource(R.drawable.ic_avatar_placeholder);
        mUserNameTextView.setText(getString(R.string.please_login));
    }


    /**
     * EventBus delivers these events on the main thread, so the view changes and the request start
     * need no extra posting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogIn(LogInEvent event) {
        refreshUserAvatar(KZApplication.getInstance().mHomeUrl);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogOut(LogOutEvent event) {
        clearUserAvatar();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and only leaves the screen when the drawer is already
        // closed.
        if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
            mDrawerLayout.closeDrawer(mDrawerView);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void notifyNaviStateChanged() {
        // Redraws the drawer menu list so it reflects the current menu state.
        mDrawerListAdapter.notifyDataSetChanged();
    }


    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        private List<MenuItem> mDrawerMenuItemList;

        public DrawerItemClickListener(List<MenuItem> menuItemList) {
            mDrawerMenuItemList = menuItemList;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The menu action runs first, then the list redraws to show the new state, and the
            // drawer closes only if it is still open. Unlike the shortcuts, this action is not
            // deferred until the drawer closes.
            onMenuItemClick(mDrawerMenuItemList, position);
            mDrawerListAdapter.notifyDataSetChanged();
            if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
                mDrawerLayout.closeDrawer(mDrawerView);
            }
        }
    }
}
