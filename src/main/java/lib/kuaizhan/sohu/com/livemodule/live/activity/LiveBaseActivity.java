/*
 * Abstract base for a live-room screen that sets up the chat client, the audience count, the
 * avatar strip and the message list. onCreate reads the site and user ids, configures the IM
 * client and gets a client for this user, then calls the subclass hook before binding the shared
 * views. Incoming text messages are handled only between onResume and onPause: each one is shown
 * in the message list and then dispatched on its type attribute, where join and exit notices call
 * the server and refresh the member list, and a host-leave notice ends the screen. Outgoing
 * messages go out only after subclasses have set sUserinfo, and are sent over the network only
 * once sConversation is set. onDestroy closes the client.
 */
package lib.kuaizhan.sohu.com.livemodule.live.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMClientEventHandler;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessageHandler;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.util.HashMap;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.KuaizhanBaseActivity;
import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.LiveRequestApi;
import lib.kuaizhan.sohu.com.livemodule.live.adapter.AvatarAdapter;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.EMMessage;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveRoomInfo;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;
import lib.kuaizhan.sohu.com.livemodule.live.util.ToastUtils;
import lib.kuaizhan.sohu.com.livemodule.live.widget.RoomMessagesView;
import lib.kuaizhan.sohu.com.livemodule.live.widget.RoomUserDetailsDialog;

import retrofit2.Call;
import retrofit2.Response;

public abstract class LiveBaseActivity extends KuaizhanBaseActivity {

    private static final String TAG = "LiveBaseActivity";
    /**
     * Created in onCreate for sUserId under the tag "Mobile" and closed in onDestroy.
     */
    protected AVIMClient sAVIMClient;
    /**
     * Not assigned in this class; while it is null, sendMessage shows a message locally but never
     * sends it.
     */
    protected AVIMConversation sConversation;
    protected RecyclerView horizontalRecyclerView;//用户头像列表
    protected TextView audienceNumView;//观看人数：
    protected RoomMessagesView messageView;//聊天论坛
    protected AvatarAdapter horizontalAdapter;
    /**
     * Of the three callbacks, only onOffLine is invoked in this class, from the client event
     * handler.
     */
    private LiveBaseInitCallBack initCallBack;//初始化完成的回调
    /**
     * Read when the member list is refreshed after a join or leave request, so it must hold the
     * room's stream name by then.
     */
    protected String streamName;
    protected String sUserId;
    protected String sSiteId;
    protected String sRoomId;
    /**
     * Removed from the fetched member list, so the audience count and avatar strip leave this id
     * out.
     */
    protected String sOwnerId;
    /**
     * sendMessage does nothing at all while this is null.
     */
    protected UserOtherInfo sUserinfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取基本参数
        sSiteId = ApplicationProxy.getInstance().mSiteId;
        // The user id must be known before AVIMClient.getInstance, which keys the client on it.
        sUserId = LiveUtils.getUserId(this);
        //java层进行im sdk初始化
        AVIMClient.setMessageQueryCacheEnable(false);
        // The handler is set through a static call before the client is obtained, so offline
        // events reach avimClientEventHandler.
        AVIMClient.setClientEventHandler(avimClientEventHandler);
        sAVIMClient = AVIMClient.getInstance(sUserId, "Mobile");
        // Runs before initBaseView, so the subclass must set a content view containing the avatar
        // list, count and message views; otherwise findViewById returns null and initBaseView
        // throws a NullPointerException.
        onActivityCreate(savedInstanceState);
        initBaseView();
        onMessageListInit();
    }

    private void initBaseView(){
        horizontalRecyclerView = (RecyclerView) findViewById(R.id.horizontal_recycle_view);
        audienceNumView = (TextView) findViewById(R.id.tv_audience_num);
        messageView = (RoomMessagesView) findViewById(R.id.message_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalRecyclerView.setLayoutManager(linearLayoutManager);
        horizontalAdapter = new AvatarAdapter(this);
        horizontalRecyclerView.setAdapter(horizontalAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so messages that arrive while the activity is not
        // in front are not added to this screen.
        AVIMMessageManager.registerMessageHandler(AVIMTextMessage.class, avimTypedMessageHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AVIMMessageManager.unregisterMessageHandler(AVIMTextMessage.class, avimTypedMessageHandler);
    }

    protected void onMessageListInit(){
        messageView.setUserId(sUserId);
        messageView.init();
        messageView.setMessageViewListener(new RoomMessagesView.MessageViewListener() {
            @Override
            public void onMessageSend(String content) {
                sendMessage(content, EMMessage.MESSAGE_TYPE_TXT, null);
            }

            @Override
            public void onItemClickListener(final AVIMTextMessage message) {
                // Clicking one of your own messages does nothing; for anyone else the profile is
                // fetched and shown in a dialog only if the response body is non-null.
                if (!message.getFrom().equals(LiveUtils.getUserId(LiveBaseActivity.this))) {
                    LiveRequestApi.getInstance().getUserExtraInfo(message.getFrom(), new ResultCallback<UserOtherInfo>() {
                        @Override
                        protected void onSuccess(UserOtherInfo data) {
                            if (data != null) {
                                showUserDetailsDialog(data);
                            }
                        }
                    });
                }
            }

            @Override
            public void onHiderBottomBar() {
            }
        });
    }

    protected void showInputView() {
        messageView.setShowInputView(true);
    }

    protected void setDontInput(){
        messageView.setCanInput(false);
    }

    /**
     * Fetches the room members and updates both the count and the avatar strip. Example: members
     * [owner, a, b, c, d, e, f] become six after the owner is removed, so the count shows 6 and
     * the strip gets a to e. An empty or missing list shows 0, and so does a list holding only the
     * owner, which also leaves the strip empty.
     */
    protected void showMemberList(String streamName){
        LiveRequestApi.getInstance().getChatRoomMember(streamName, sSiteId, new ResultCallback<LiveRoomInfo>() {
            @Override
            protected void onSuccess(LiveRoomInfo data) {
                if (data != null && data.getMembers() != null && data.getMembers().size() > 0) {
                    List<String> members = data.getMembers();
                    // List.remove(Object) drops only the first matching entry.
                    members.remove(sOwnerId);
                    setAudienceNumTextViewNum(members.size());
                    if (members.size() > 5) {
                        // subList returns a view backed by the fetched list, not a copy.
                        members = members.subList(0, 5);
                    }
                    horizontalAdapter.setNamelist(members);
                    horizontalRecyclerView.getAdapter().notifyDataSetChanged();
                }else {
                    setAudienceNumTextViewNum(0);
                }
            }
        });
    }

    protected void setAudienceNumTextViewNum(Integer num) {
        String str = "观看人数 " + num;
        Spannable wordtoSpan = new SpannableString(str);
        // Colours only the trailing number. Example: num 12 gives "观看人数 12" (length 7), so the
        // span covers indexes 5 to 7.
        wordtoSpan.setSpan(new ForegroundColorSpan(0xFFFBE373), str.length() - String.valueOf(num).length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        audienceNumView.setText(wordtoSpan);
        audienceNumView.setVisibility(View.VISIBLE);
    }

    /**
     * Action messages carry empty text; the receiver reads their meaning from the type attribute
     * alone.
     */
    protected void sendActionMessage(String action, MessageSendListener messageSendListener) {
        sendMessage("", action, messageSendListener);
    }

    protected void onUserJoin(String siteId, String roomId, String memberId) {
        LiveRequestApi.getInstance().userJoin(siteId, roomId, memberId, new ResultCallback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // onResponse runs for any HTTP response, error codes included, so the member list
                // is refreshed whether or not the join call succeeded.
                super.onResponse(call, response);
                showMemberList(streamName);
            }
        });
    }

    private void onUserLeave(String siteId, String roomId, String memberId){
        LiveRequestApi.getInstance().userLeave(siteId, roomId, memberId, new ResultCallback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);
                showMemberList(streamName);
            }
        });
    }

    protected interface MessageSendListener {
        void onMessageSend();
    }

    /**
     * Builds a text message with type, avatar and nickname attributes and shows it in the local
     * list before sending. The message therefore appears even if the send later fails, and the
     * listener is called after the send whether it succeeded or not.
     */
    protected void sendMessage(String chatText, String messageType, final MessageSendListener messageSendListener) {
        //已获取到当前用户信息才发送
        if (sUserinfo != null) {
            AVIMTextMessage sendMessage = new AVIMTextMessage();
            sendMessage.setText(chatText);
            HashMap<String, Object> attr = new HashMap<>();
            attr.put(EMMessage.LIVE_MESSAGE_TYPE_KEY, messageType);
            // Assumes sUserinfo.avatar is non-null; a null avatar throws here, before the message
            // is shown.
            attr.put(EMMessage.LIVE_MESSAGE_AVATAR_KEY, sUserinfo.avatar.tiny);
            attr.put(EMMessage.LIVE_MESSAGE_SENDER_NICKNAME_KEY, sUserinfo.nickyName);
            sendMessage.setAttrs(attr);
            messageView.addMessage(sendMessage);
            messageView.refreshSelectLast();
            if (sConversation != null) {
                sConversation.sendMessage(sendMessage, new AVIMConversationCallback() {
                    @Override
                    public void done(AVIMException e) {
                        if (messageSendListener != null) {
                            messageSendListener.onMessageSend();
                        }
                        if (e == null) {
                            LogUtils.e("message succ");
                        } else {
                            Log.d(TAG, String.valueOf(e.getMessage()));
                        }
                    }
                });
            }
        }
    }

    /**
     * 点击头像，显示用户资料
     *
     * @param userOtherInfo 该用户信息
     */
    public void showUserDetailsDialog(UserOtherInfo userOtherInfo) {
        final RoomUserDetailsDialog dialog = RoomUserDetailsDialog.newInstance(userOtherInfo);
        dialog.setUserDetailsDialogListener(new RoomUserDetailsDialog.UserDetailsDialogListener() {


            @Override
            public void onMentionClick(String username) {
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "RoomUserDetailsDialog");
    }

    private AVIMTypedMessageHandler<AVIMTextMessage> avimTypedMessageHandler = new AVIMTypedMessageHandler<AVIMTextMessage>() {
        @Override
        public void onMessage(AVIMTextMessage avimMessage, AVIMConversation avimConversation, AVIMClient avimClient) {
            try {
                Log.d(TAG, "avimMessage");
                messageView.addMessage(avimMessage);
                messageView.refreshSelectLast();
                // The type attribute is cast to String; if it is missing, switching on null throws
                // a NullPointerException, which the catch below logs after the message has already
                // been shown.
                switch ((String) avimMessage.getAttrs().get(EMMessage.LIVE_MESSAGE_TYPE_KEY)){
                    case EMMessage.MESSAGE_TYPE_JOIN:
                        if (!avimMessage.getFrom().isEmpty()) {
                            // Uses sRoomId and sSiteId as they stand at the time the message
                            // arrives.
                            onUserJoin(sSiteId, sRoomId, avimMessage.getFrom());
                        }
                        break;
                    case EMMessage.MESSAGE_TYPE_EXIT:
                        if (!avimMessage.getFrom().isEmpty()) {
                            onUserLeave(sSiteId, sRoomId, avimMessage.getFrom());
                        }
                        break;
                    case EMMessage.MESSAGE_TYPE_HOST_LEAVE:
                        // The host leaving ends the room for viewers: a toast is shown and this
                        // activity finishes.
                        ToastUtils.showToast(LiveBaseActivity.this,R.string.live_over);
                        finish();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }

    };

    private AVIMClientEventHandler avimClientEventHandler = new AVIMClientEventHandler() {
        @Override
        public void onConnectionPaused(AVIMClient avimClient) {

        }

        @Override
        public void onConnectionResume(AVIMClient avimClient) {

        }

        // Only the offline event is forwarded; pause and resume are ignored.
        @Override
        public void onClientOffline(AVIMClient avimClient, int code) {
            if (initCallBack != null) {
                initCallBack.onOffLine();
            }
        }
    };

    protected void setInitCallBack(LiveBaseInitCallBack liveActivityInitCallBack){
        this.initCallBack = liveActivityInitCallBack;
    }

    public interface LiveBaseInitCallBack{
        // im创建聊天室成功
        void onCreateChatRoomSucc();
        // 加群回调
        void onJoinConversationSucc();
        // 用户被踢下线
        void onOffLine();
    }

    protected abstract void onActivityCreate(@Nullable Bundle savedInstanceState);


    @Override
    protected void onDestroy() {
        if (sAVIMClient != null) {
            // The close result is only logged; super.onDestroy runs right away, without waiting
            // for the callback.
            sAVIMClient.close(new AVIMClientCallback() {
                @Override
                public void done(AVIMClient avimClient, AVIMException e) {
                    LogUtils.d("Logout!");
                }
            });
        }
        super.onDestroy();
    }
}
