/*
 * Lists the site's live broadcasts in a pull-to-refresh, load-more list, and shows a start-live
 * button to users allowed to broadcast. onCreate registers with EventBus, builds the views, then
 * initData reads the user and site ids, starts the site and user permission checks and triggers
 * the first refresh. Each refresh or load-more runs a GetLiveDataTask, which fetches a page plus
 * each owner's profile on a background thread and hands the result to the adapter. A
 * VideoUploadSuccessEvent triggers another refresh, and onDestroy unregisters from EventBus.
 */
package lib.kuaizhan.sohu.com.livemodule.live.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.KuaizhanBaseActivity;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.network.api.site.SiteApi;
import lib.kuaizhan.sohu.com.baselib.util.ACache;
import lib.kuaizhan.sohu.com.baselib.util.GsonHelper;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.baselib.util.StatusBarUtil;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.LiveRequestApi;
import lib.kuaizhan.sohu.com.livemodule.live.adapter.LiveAdapter;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.ValidRoom;
import lib.kuaizhan.sohu.com.livemodule.live.event.VideoUploadSuccessEvent;
import lib.kuaizhan.sohu.com.livemodule.live.service.api.LiveApi;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;
import lib.kuaizhan.sohu.com.livemodule.live.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class LiveEnterActivity extends KuaizhanBaseActivity {
    private static final String TAG = "LiveEnterActivity";

    private TextView mEmptyView;
    private XRecyclerView mRecyclerView;
    private LiveAdapter mLiveAdapter;
    private String siteId;
    private String userId;
    private ImageView startLive;

    /**
     * Holds the activity weakly so a running task does not keep a closed screen in memory. Every
     * phase re-reads the reference and stops if it has been cleared.
     */
    private static class GetLiveDataTask extends AsyncTask<Void, Void, List<LiveData>> {
        private WeakReference<LiveEnterActivity> mTarget;
        private boolean isRefresh;
        /**
         * offset is static, so every task instance shares it, and each task changes it in its
         * constructor. Refresh resets it to 0 and load-more adds 10; for example, a refresh
         * followed by two load-mores requests offsets 0, 10 and 20. Each task keeps its own in
         * mOffset, and a load-more that fails takes its 10 back.
         */
        private static int offset = 0;
        private int mOffset;

        public GetLiveDataTask(WeakReference<LiveEnterActivity> target, boolean isRefresh) {
            mTarget = target;
            this.isRefresh = isRefresh;
            if (isRefresh) {
                offset = 0;
            } else {
                offset += 10;
            }
            mOffset = offset;
        }

        @Override
        protected void onPreExecute() {
            LiveEnterActivity liveEnterActivity = mTarget.get();

            if (liveEnterActivity != null) {
                if (isRefresh) {
                    liveEnterActivity.mEmptyView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * The page request and the profile requests run synchronously with execute(), which is
         * acceptable here because this method runs off the main thread. Any exception yields null,
         * and the UI then only ends its loading state; a failed load-more is asked for again next
         * time.
         */
        @Override
        protected List<LiveData> doInBackground(Void... params) {
            LiveEnterActivity liveEnterActivity = mTarget.get();
            if (liveEnterActivity == null) {
                return null;
            }

            String siteId = liveEnterActivity.siteId;
            String userId = liveEnterActivity.userId;
            List<LiveData> liveDatas = null;
            try {
                Call<List<LiveData>> call = LiveApi.getInstance().getLiveService().getLiveList(siteId, mOffset);
                Response<List<LiveData>> response = call.execute();
                liveDatas = response.body();
                if (liveDatas != null) {
                    Iterator<LiveData> itInfo = liveDatas.iterator();
                    while (itInfo.hasNext()) {
                        LiveData info = itInfo.next();

                        // Live entries (status 1) owned by the current user are dropped. Removing
                        // through the iterator avoids a ConcurrentModificationException during the
                        // loop.
                        if (info.getStatus() == LiveData.STATUS_LIVING && info.getOwnerId().equals(userId)) {
                            itInfo.remove(); //当前用户直播中的不需要显示
                        }
                    }

                    for (LiveData liveData : liveDatas) {
                        String ownerId = liveData.getOwnerId();

                        // Owner profiles are cached in ACache as JSON keyed by owner id, so owners
                        // repeated within a page, or met again on a later load, are read from the
                        // cache instead of the network.
                        ACache cache = ACache.get(ApplicationProxy.getInstance().getApplication());
                        String cacheObject = cache.getAsString(ownerId);
                        UserOtherInfo userOtherInfo;
                        if (TextUtils.isEmpty(cacheObject)) {
                            Call<UserOtherInfo> userOtherInfoCall = SiteApi.getInstance().getUserExtraInfo(liveData.getOwnerId());
                            Response<UserOtherInfo> userOtherInfoResponse = userOtherInfoCall.execute();
                            // A single failed profile request discards the whole page, not just
                            // that entry.
                            if (!userOtherInfoResponse.isSuccessful()) {
                                return null;
                            }
                            userOtherInfo = userOtherInfoResponse.body();
                            cache.put(ownerId, GsonHelper.getInstance().toJson(userOtherInfo), 20);
                        } else {
                            userOtherInfo = GsonHelper.getInstance().fromJson(cacheObject, UserOtherInfo.class);
                        }
                        liveData.setUserInfo(userOtherInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                liveDatas = null;
            }
            return liveDatas;
        }

        @Override
        protected void onPostExecute(List<LiveData> liveData) {
            LiveEnterActivity liveEnterActivity = mTarget.get();
            if(liveEnterActivity == null)
                return;
            if (liveData != null) {
                if (liveData.size() == 0) {
                    if (isRefresh) {
                        liveEnterActivity.mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        liveEnterActivity.mRecyclerView.setNoMore(true);
                    }
                }

                if (isRefresh) {
                    liveEnterActivity.mLiveAdapter.setData(liveData);
                    liveEnterActivity.mRecyclerView.refreshComplete();
                } else {
                    liveEnterActivity.mLiveAdapter.addData(liveData);
                    liveEnterActivity.mRecyclerView.loadMoreComplete();
                }
            } else {
                if (isRefresh) {
                    liveEnterActivity.mRecyclerView.refreshComplete();
                } else {
                    liveEnterActivity.mRecyclerView.loadMoreComplete();
                    if (offset == mOffset) {
                        offset -= 10;
                    }
                }
            }
        }
    }

    /**
     * initView must come before initData, because initData calls mRecyclerView.refresh() and the
     * permission checks change startLive.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_live_enter);
        StatusBarUtil.setColorNoTranslucent(this, getResources().getColor(R.color.live_module_color_primary));
        initView();
        initData();
    }

    private void initData() {
        userId = SharedPreferencesUtils.getString(this, "user_id", "");
        ApplicationProxy applicationProxy = ApplicationProxy.getInstance();

        siteId = applicationProxy.mSiteId;
        checkSiteHasLivePermission();
        checkUserHasLivePermission();
        // Starts the first page load through the loading listener set in initView.
        mRecyclerView.refresh();
    }

    /**
     * Delivered on the main thread, so the list can be touched directly here. A successful upload
     * from the end screen reloads the list from offset 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VideoUploadSuccessEvent event) {
        mRecyclerView.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 检查站点是否有直播权限
     */
    private void checkSiteHasLivePermission() {

        // If the server reports the site as not valid, a toast is shown and the screen closes. A
        // null result leaves the screen open.
        LiveRequestApi.getInstance().checkSiteValid(siteId, new ResultCallback<ValidRoom>() {
            @Override
            protected void onSuccess(ValidRoom data) {
                if (data != null) {
                    if (!data.valid) {
                        ToastUtils.showToast(LiveEnterActivity.this, R.string.live_permission_deny);
                        finish();
                    }
                }
            }
        });
    }

    private void initView() {
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        mEmptyView.setVisibility(View.GONE);

        mRecyclerView = (XRecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mLiveAdapter = new LiveAdapter(this);

        startLive = (ImageView) findViewById(R.id.iv_start_live);

        mRecyclerView.setAdapter(mLiveAdapter);

        mRecyclerView.setRefreshProgressStyle(0);
        mRecyclerView.setLoadingMoreProgressStyle(25);
        mRecyclerView.setArrowImageView(R.drawable.live_module_icon_down);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Each pull creates a new task with a fresh weak reference. A refresh task resets
                // the shared offset to 0.
                new GetLiveDataTask(new WeakReference<>(LiveEnterActivity.this), true).execute();
            }

            @Override
            public void onLoadMore() {
                new GetLiveDataTask(new WeakReference<>(LiveEnterActivity.this), false).execute();
            }
        });

        startLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LiveEnterActivity.this,LiveBeginActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The start-live button is shown only when the server confirms this mobile number is valid for
     * the site. A null answer leaves the button as it was.
     */
    private void checkUser(String mobile){
        LiveRequestApi.getInstance().checkUserValid(siteId, mobile, new ResultCallback<ValidRoom>() {
            @Override
            protected void onSuccess(ValidRoom data) {
                if (data != null) {
                    if (data.valid) {
                        startLive.setVisibility(View.VISIBLE);
                    } else {
                        startLive.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * With no mobile number on the profile, this only shows a toast and startLive keeps its layout
     * visibility. Otherwise it checks the number with the server and stores it under
     * key_live_user_mobile. A null profile does nothing.
     */
    private void checkUserHasLivePermission() {

        LiveUtils.getUserInfo(userId, new LiveUtils.UserInfoCallBack() {
            @Override
            public void onGetUserInfo(UserOtherInfo userInfo) {
                if (userInfo != null) {
                    if (TextUtils.isEmpty(userInfo.mobile)) {
                        ToastUtils.showToast(LiveEnterActivity.this, R.string.live_mobile_null);
                    } else {
                        checkUser(userInfo.mobile);
                        SharedPreferencesUtils.putString(LiveEnterActivity.this, "key_live_user_mobile", userInfo.mobile);
                    }
                }
            }
        });
    }
}
