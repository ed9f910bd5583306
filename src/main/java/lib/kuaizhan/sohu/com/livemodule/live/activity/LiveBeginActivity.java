/*
 * Pre-broadcast screen where a host enters a title and a description before going live, with a
 * blurred copy of their avatar as the background. onCreate lays the form out under a translucent
 * status bar, reads the ids and the stored mobile number, wires the toolbar, the two character
 * counters and the start button, and then loads the avatar. Pressing start runs two requests in a
 * chain: create a stream, then save the title and message for it. Only after both succeed does it
 * open LiveActivity with the stream details and close itself.
 */
package lib.kuaizhan.sohu.com.livemodule.live.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.util.SharedPreferencesUtils;
import lib.kuaizhan.sohu.com.baselib.util.StatusBarUtil;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.LiveRequestApi;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveStream;
import lib.kuaizhan.sohu.com.livemodule.live.util.BlurTransformation;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;

import retrofit2.Call;

public class LiveBeginActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "LiveBeginActivity";
    private LinearLayout llLayout;
    private Toolbar mToolbar;
    private EditText mEtTitle;
    private EditText mEtMsg;
    private TextView mTvTitleNum;
    private TextView mTvMsgNum;
    private ImageView mIvBackGround;
    private String sSiteId;//用户siteId
    private String sUserId;
    /**
     * May be null; used only to build a default title.
     */
    private String sUserMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_record_msg);
        initView();
        sSiteId = ApplicationProxy.getInstance().mSiteId;
        sUserId = LiveUtils.getUserId(this);
        sUserMobile = SharedPreferencesUtils.getString(this, "key_live_user_mobile", null);
        intiView();
        // Posted so the user-info request starts after the current onCreate work has finished on
        // the UI thread.
        mIvBackGround.post(new Runnable() {
            @Override
            public void run() {
                LiveUtils.getUserInfo(sUserId, new LiveUtils.UserInfoCallBack() {
                    @Override
                    public void onGetUserInfo(UserOtherInfo userOtherInfo) {
                        // Assumes the returned user info and its avatar are non-null.
                        Glide.with(LiveBeginActivity.this).load(userOtherInfo.avatar.large).bitmapTransform(new BlurTransformation(LiveBeginActivity.this, 15)).into(mIvBackGround);

                    }
                });
            }
        });
    }

    /**
     * 初始化view，沉浸式状态栏下为布局留出状态栏高度
     */
    private void initView() {
        llLayout = (LinearLayout) findViewById(R.id.ll_layout);
        // On KitKat and later the status bar is made translucent, so content would draw beneath
        // it; the top margin of ll_layout is set to the status bar height to push the form down.
        // This cast requires the parent of ll_layout to be a RelativeLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llLayout.getLayoutParams();
            layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(this);
            llLayout.setLayoutParams(layoutParams);
        }
    }

    private void intiView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        mToolbar.setNavigationIcon(R.drawable.live_bt_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEtTitle = (EditText) findViewById(R.id.et_title);
        mEtMsg = (EditText) findViewById(R.id.et_msg);
        findViewById(R.id.btn_start).setOnClickListener(this);
        mIvBackGround = (ImageView) findViewById(R.id.iv_background);
        mTvTitleNum = (TextView) findViewById(R.id.tv_title_num);
        mTvMsgNum = (TextView) findViewById(R.id.tv_msg_num);
        mEtTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against 30, e.g. typing "abc" shows "3/30".
                mTvTitleNum.setText(mEtTitle.getText().length() + "/30");
            }
        });
        mEtMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mTvMsgNum.setText(mEtMsg.getText().length() + "/500");
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_start) {
            createLiveStream();
        }
    }

    /**
     * 请求创建直播流接口数据
     */
    private void createLiveStream() {
        String tempTitle = mEtTitle.getText().toString();
        // The title is chosen in order: the typed title, otherwise one built from the last four of
        // the first eleven characters of the mobile number, otherwise a generic title. Example:
        // "13800001234" takes substring(7, 11) = "1234", giving "主播1234的直播活动".
        final String title;
        if (!TextUtils.isEmpty(tempTitle)) {
            title = tempTitle;
        } else if (sUserMobile != null && sUserMobile.length() >= 11) {
            title = "主播" + sUserMobile.substring(7, 11) + "的直播活动";
        } else {
            title = "主播的直播活动";
        }
        final String msg = mEtMsg.getText().toString();
        // Passes the same site id that sSiteId holds, read again from ApplicationProxy.
        LiveRequestApi.getInstance().createLiveSteam(ApplicationProxy.getInstance().mSiteId, new ResultCallback<LiveStream>() {
            @Override
            protected void onSuccess(final LiveStream data) {
                if (data != null) {
                    //信息上传成功开启对应的直播页面
                    LiveRequestApi.getInstance().setSceneConfig(sSiteId, data.getStreamName(), title, msg, new ResultCallback<Void>() {
                        @Override
                        protected void onSuccess(Void v) {
                            // LiveActivity receives the push URL, stream name, title and message
                            // as extras under these keys.
                            Intent intent = new Intent(LiveBeginActivity.this, LiveActivity.class);
                            //获取推流地址
                            intent.putExtra("pushUrl", data.getPushUrl());
                            //获取推流id，用于获取推流相关信息
                            intent.putExtra("streamName", data.getStreamName());
                            //将title与msg传过去用于显示直播间标题
                            intent.putExtra("liveTitle", title);
                            intent.putExtra("liveMsg", msg);
                            startActivity(intent);
                            // Finishing here means going back from LiveActivity does not return to
                            // this form.
                            finish();
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            super.onFailure(call, t);
                            Log.d(TAG, "信息上传失败");
                        }
                    });
                } else {
                    // A successful response with no body shows a retry toast instead of starting
                    // the stream.
                    Toast.makeText(LiveBeginActivity.this, "获取信息失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
