/*
 * Stand-in for the LeanCloud IM SDK's client (its service is out of reach here). A small
 * in-process replacement: one client per client id; an open client can join conversations (see
 * AVIMConversation) and receives, through the handlers of AVIMMessageManager, what the other
 * members send. Callbacks come on the main thread, as the SDK's do. The event handler and the
 * query-cache switch change nothing: nothing here goes offline or caches.
 */
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.util.HashMap;
import java.util.Map;

public class AVIMClient {
    private static final Map<String, AVIMClient> CLIENTS = new HashMap<>();
    private final String mClientId;
    private boolean mOpened;

    private AVIMClient(String clientId) {
        mClientId = clientId;
    }

    public static void setMessageQueryCacheEnable(boolean enable) {
    }

    public static void setClientEventHandler(AVIMClientEventHandler handler) {
    }

    public static synchronized AVIMClient getInstance(String clientId, String tag) {
        AVIMClient client = CLIENTS.get(clientId);
        if (client == null) {
            client = new AVIMClient(clientId);
            CLIENTS.put(clientId, client);
        }
        return client;
    }

    /** The open client of that id, or null. */
    static synchronized AVIMClient opened(String clientId) {
        AVIMClient client = CLIENTS.get(clientId);
        return client != null && client.mOpened ? client : null;
    }

    public String getClientId() {
        return mClientId;
    }

    public void open(final AVIMClientCallback callback) {
        final AVIMException e = TextUtils.isEmpty(mClientId) ? new AVIMException("clientId is empty") : null;
        mOpened = e == null;
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, e);
            }
        });
    }

    public void close(final AVIMClientCallback callback) {
        mOpened = false;
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, null);
            }
        });
    }

    public AVIMConversation getConversation(String conversationId) {
        return new AVIMConversation(this, conversationId);
    }

    /** null while open, else the error a call on a closed client gets. */
    AVIMException check() {
        return mOpened ? null : new AVIMException("client " + mClientId + " is not open");
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
