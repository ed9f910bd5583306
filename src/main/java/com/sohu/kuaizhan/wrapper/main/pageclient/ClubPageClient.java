/*
 * Page callbacks for the club page that turn WebView events into EventBus posts instead of
 * touching views. A page start whose URL passes UrlUtils.isClubV1 posts a ClubV1Event, and every
 * received title is posted as a ReceiveTitleEvent, so subscribers update the top bar.
 */
package com.sohu.kuaizhan.wrapper.main.pageclient;

import android.widget.ImageView;

import com.sohu.kuaizhan.web_core.view.KWebView;
import com.sohu.kuaizhan.wrapper.event.ClubV1Event;
import com.sohu.kuaizhan.wrapper.event.ReceiveTitleEvent;
import com.sohu.kuaizhan.wrapper.main.activity.ClubActivity;
import com.sohu.kuaizhan.wrapper.utils.UrlUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 社区页面的页面回调：打开旧版社区页面时通知顶栏改成二级样式，网页标题通知给顶栏
 */
public class ClubPageClient extends BasePageClient {

    public ClubPageClient(ClubActivity activity, ImageView placeHolder) {
        super(activity, placeHolder);
    }

    @Override
    public void onPageStarted(KWebView view, String url) {
        if (UrlUtils.isClubV1(url)) {
            EventBus.getDefault().post(new ClubV1Event());
        }
    }

    @Override
    public void onReceivedTitle(KWebView view, String title) {
        EventBus.getDefault().post(new ReceiveTitleEvent(title));
    }
}
