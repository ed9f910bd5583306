/*
 * Screen for writing a new forum topic: a title field, a content field driven by a bottom reply
 * fragment (emoji, tags, media), and an optional location. onCreate reads forum_id, asks for
 * permissions, builds the views and starts a one-shot location lookup. A location listener stores
 * the address and coordinates and drives a small state machine that redraws the location row. When
 * the fragment reports a send, the title, fragment content, location and forum id are packed into
 * an Intent for SendTopicService, and the activity closes.
 */
package com.sohu.kuaizhan.wrapper.community.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sohu.kuaizhan.wrapper.Font;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.EmojiManager;
import com.sohu.kuaizhan.wrapper.community.fragment.CommReplyFragment;
import com.sohu.kuaizhan.wrapper.community.service.SendTopicService;
import com.sohu.kuaizhan.wrapper.community.widget.CommTextView;
import com.sohu.kuaizhan.wrapper.widget.KZTextView;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.io.Serializable;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.communitymode.Photo;
import lib.kuaizhan.sohu.com.baselib.communitymode.Tag;
import lib.kuaizhan.sohu.com.baselib.ui.BaseActivity;
import lib.kuaizhan.sohu.com.baselib.util.PermissionHelper;

/**
 * 功能：发帖页面
 */

public class PublishTopicActivity extends BaseActivity implements View.OnClickListener {


	private EditText mTitleEditText;
	private EditText mContentEditText;

	//标题
	private String mTitle;

	/**
	 * Coordinates are stored as decimal strings made from the doubles in the location result.
	 */
	private String mLatitude;
	private String mLongitude;
	/**
	 * The address shown in the location row and sent with the topic; null whenever the row is not
	 * in the finished state.
	 */
	private String mLocation;

	private View mLocationLayout;
	private CommTextView mLocationIconView;
	private TextView mLocationTextView;
	private KZTextView mLocationCloseView;

	private TencentLocationManager mLocationManager;
	private TencentLocationListener mLocationListener;

	private CommReplyFragment mReplyFragment;
	private String mForumId;

	/**
	 * The four states below are handled by updateLocationUi; their values only need to be
	 * distinct.
	 */
	private static final int STATUS_LOCATION_PROCESSING = 1;

	private static final int STATUS_LOCATION_FAILED = 2;

	private static final int STATUS_LOCATION_FINISHED = 3;

	private static final int STATUS_LOCATION_INITIAL = 4;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before initView, which passes it to the reply fragment's arguments.
		mForumId = getIntent().getStringExtra("forum_id");
		setContentView(R.layout.activity_publish_topic);
		// Both callbacks are empty, so startLocation and the rest of setup run at once whether or
		// not the permissions are granted.
		mPermissionHelper.requestPermissions(new PermissionHelper.PermissionListener() {
			@Override
			public void doAfterGrand(String... permission) {

			}

			@Override
			public void doAfterDenied(String... permission) {

			}
		},Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO,Manifest.permission.CAMERA);

		initView();

		startLocation();

		// Starts the background emoji load so the reply fragment's emoji panel has entries to
		// show.
		EmojiManager.getInstance().initialize(this);
	}


	private void initView() {

		initTopBar();

		mTitleEditText = (EditText) findViewById(R.id.et_title);
		mContentEditText = (EditText) findViewById(R.id.et_content);

		mLocationLayout = findViewById(R.id.layout_location);
		mLocationIconView = (CommTextView) findViewById(R.id.icon_location);
		mLocationTextView = (TextView) findViewById(R.id.tv_location);
		mLocationCloseView = (KZTextView) findViewById(R.id.tv_clear);


		// The icon views take glyph strings as text.
		mLocationIconView.setText(Font.COMM_LOCATION);
		mLocationCloseView.setText(Font.MENU_CLOSE);
		mLocationLayout.setOnClickListener(this);
		mLocationCloseView.setOnClickListener(this);


		//获取标题
		mTitleEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
                mTitle = s.toString();
			}
		});


		mReplyFragment = new CommReplyFragment();
		Bundle bundle = new Bundle();
		bundle.putString("forum_id",mForumId);
		mReplyFragment.setArguments(bundle);
		// The fragment writes into the activity's content field; the title field stays outside it.
		mReplyFragment.bindEditText(mContentEditText);
		mReplyFragment.setOnSendListener(new CommReplyFragment.OnSendListener() {
			@Override
			public void onSendClick(List<Tag> tagList, String content, List<Photo> photoList, String video, String audio, int videoType , String videoInfo) {

				Intent sendIntent = new Intent(PublishTopicActivity.this, SendTopicService.class);
				sendIntent.putExtra("title",mTitle);
				// These casts need the lists the fragment passes to be Serializable, or putExtra
				// will fail when the extras are written.
				sendIntent.putExtra("tag_list", (Serializable) tagList);
				sendIntent.putExtra("content",content);
				sendIntent.putExtra("photo_list",(Serializable) photoList);
				sendIntent.putExtra("video",video);
				sendIntent.putExtra("audio",audio);
				// Location extras are null if the lookup has not finished, has failed, or the user
				// cleared it.
				sendIntent.putExtra("longitude",mLongitude);
				sendIntent.putExtra("latitude",mLatitude);
				sendIntent.putExtra("address",mLocation);
				sendIntent.putExtra("video_type",videoType);
				sendIntent.putExtra("video_info",videoInfo);
				sendIntent.putExtra("forum_id",mForumId);

				startService(sendIntent);

				// Closes right after handing off, so the upload runs in the service, not in this
				// screen.
				finish();
			}
		});

		// replace swaps out any fragment already in the bottom panel container.
		getSupportFragmentManager().beginTransaction().replace(R.id.bottom_panel, mReplyFragment).commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Lets the fragment react to the pause, for example while it is recording or playing
		// media.
		if (mReplyFragment != null)
			mReplyFragment.onActivityPause();
	}

	private void initTopBar() {
		View parentLayout = findViewById(R.id.top_bar);
		parentLayout.setVisibility(View.VISIBLE);
		parentLayout.setBackgroundColor(KZApplication.getInstance().mThemeColor);


		View backArrow = parentLayout.findViewById(R.id.iv_back_arrow);
		backArrow.setVisibility(View.VISIBLE);
		ImageView siteImageView = (ImageView) parentLayout.findViewById(R.id.iv_site);

		if (!TextUtils.isEmpty(KZApplication.getInstance().mSiteLogoUrl)) {
			Glide.with(this).load(KZApplication.getInstance().mSiteLogoUrl).into(siteImageView);
		} else {
			siteImageView.setVisibility(View.GONE);
		}

		TextView commNameTextView = (TextView) parentLayout.findViewById(R.id.tv_comm_name);
		// Fresh params replace the ones from the layout, centring the title in the top bar.
		RelativeLayout.LayoutParams commNameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams
				.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		commNameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		commNameTextView.setLayoutParams(commNameParams);
		commNameTextView.setText(getString(R.string.public_page_title));


		View drawerButton = parentLayout.findViewById(R.id.iv_drawer);
		drawerButton.setVisibility(View.GONE);

		View searchButton = parentLayout.findViewById(R.id.iv_search);
		searchButton.setVisibility(View.GONE);

		backArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Tapping the site logo also closes the screen, the same as the back arrow.
		siteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A lookup still pending would otherwise answer into this closed screen.
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_location:
				// Tapping the row starts a new lookup, which also retries after a failure.
				startLocation();
				break;
			case R.id.tv_clear:
				// Clearing drops the address and puts the row back to its "add location" prompt.
				updateLocationUi(STATUS_LOCATION_INITIAL);
				break;
			default:
				break;
		}
	}

	/**
	 * Each state that is not finished clears mLocation and the coordinates, so a cleared or failed
	 * lookup sends no position. The finished state keeps the icon colour set by the processing
	 * state. The failed state leaves the clear button's visibility unchanged.
	 */
	private void updateLocationUi(final int status) {
		switch (status) {
			case STATUS_LOCATION_PROCESSING:
				mLocation = null;
				mLatitude = null;
				mLongitude = null;
				mLocationIconView.setTextColor(getResources().getColor(R.color.comm_bridge_color));
				mLocationTextView.setText(getString(R.string.processing_location));
				mLocationCloseView.setVisibility(View.GONE);
				break;
			case STATUS_LOCATION_FAILED:
				mLocation = null;
				mLatitude = null;
				mLongitude = null;
				mLocationIconView.setTextColor(getResources().getColor(R.color.comm_second_text));
				mLocationTextView.setText(getString(R.string.location_failed));
				break;
			case STATUS_LOCATION_FINISHED:
				mLocationTextView.setText(mLocation);
				mLocationCloseView.setVisibility(View.VISIBLE);
				break;
			case STATUS_LOCATION_INITIAL:
				mLocation = null;
				mLatitude = null;
				mLongitude = null;
				mLocationIconView.setTextColor(getResources().getColor(R.color.comm_second_text));
				mLocationTextView.setText(getString(R.string.add_location));
				mLocationCloseView.setVisibility(View.GONE);
				break;
		}
	}


	private void startLocation() {
		// The manager is fetched once and reused; each call still registers a new listener.
		if (mLocationManager == null) {
			mLocationManager = TencentLocationManager.getInstance(this);
		}

		TencentLocationListener locationListener = new TencentLocationListener() {
			@Override
			public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
				if (error == TencentLocation.ERROR_OK) {
					// Removing the listener on the first result, success or failure, makes each
					// lookup one-shot.
					mLocationManager.removeUpdates(this);
					mLocation = tencentLocation.getAddress();
					mLongitude = Double.toString(tencentLocation.getLongitude());
					mLatitude = Double.toString(tencentLocation.getLatitude());

					updateLocationUi(STATUS_LOCATION_FINISHED);
				} else {
					mLocationManager.removeUpdates(this);
					updateLocationUi(STATUS_LOCATION_FAILED);
				}

			}

			@Override
			public void onStatusUpdate(String name, int status, String desc) {

			}
		};

		TencentLocationRequest tencentLocationRequest = TencentLocationRequest.create();
		// Allows a cached fix, so the result can come back quickly but may be older than the
		// current position.
		tencentLocationRequest.setAllowCache(true);
		mLocationListener = locationListener;
		int res = mLocationManager.requestLocationUpdates(tencentLocationRequest, locationListener);
		// Per this check, 0 means the request was accepted; any other code shows the failed state
		// at once, and no callback is expected.
		if (res == 0) {
			updateLocationUi(STATUS_LOCATION_PROCESSING);
		} else {
			updateLocationUi(STATUS_LOCATION_FAILED);
		}
	}

}
