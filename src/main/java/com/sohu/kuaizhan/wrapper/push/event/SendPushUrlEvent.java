/*
 * Carries a push's target URL and push id to EventBus subscribers.
 */
package com.sohu.kuaizhan.wrapper.push.event;

public class SendPushUrlEvent {
    public final String url;
    public String pushId;

    public SendPushUrlEvent(String url, String id) {
        this.url = url;
        this.pushId = id;
    }
}
