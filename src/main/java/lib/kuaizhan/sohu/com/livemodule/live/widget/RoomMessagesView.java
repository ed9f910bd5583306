/*
 * A chat panel for a live room: a list of text messages above an input bar with a send button.
 * After construction, init() must run to create the message list and adapter and to wire the
 * click, send and focus listeners. addMessage then filters and appends incoming messages, and
 * refreshSelectLast redraws the list and scrolls to the newest one. User actions go out through
 * MessageViewListener, and userId decides which messages count as the current user's own.
 */
package lib.kuaizhan.sohu.com.livemodule.live.widget;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.activity.LiveActivity;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.EMMessage;
import lib.kuaizhan.sohu.com.livemodule.live.util.CropCircleTransformation;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;

public class RoomMessagesView extends RelativeLayout {

    private ListView listview;
    /**
     * Holds at most 2000 messages when filled through addMessage. It stays null until init() runs,
     * and setMessageList swaps in another list without notifying the adapter.
     */
    public List<AVIMTextMessage> messageList;
    private ListAdapter adapter;

    /**
     * Counters of the join and text messages accepted by addMessage; they only grow, even when old
     * messages are dropped from the list.
     */
    private int joinSize = 0;
    private int textSize = 0;
    private Context mContext;
    private EditText editview;
    private TextView sendBtn;
    private View sendContainer;

    /**
     * Compared with each message's sender to pick the own-message row layout and to drop
     * live-ended messages sent by this user.
     */
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public RoomMessagesView(Context context) {
        super(context);
        init(context, null);
        // mContext is assigned only after init(context, attrs) has run. The listeners that read it
        // are created later, in init(), and the two-argument constructor delegates here, so every
        // construction path sets it.
        mContext = context;
    }

    public RoomMessagesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
        mContext = context;
    }

    public RoomMessagesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view itself and caches the child views; attrs is not read.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_room_messages, this);
        listview = (ListView) findViewById(R.id.listview);
        editview = (EditText) findViewById(R.id.edit_text);
        sendBtn = (TextView) findViewById(R.id.btn_send);
        sendContainer = findViewById(R.id.container_send);
    }

    public EditText getInputView() {
        return editview;
    }

    /**
     * Must run before addMessage, because addMessage appends to the list created here. Calling it
     * again replaces the list and the adapter, which drops the earlier messages.
     */
    public void init() {
        messageList = new ArrayList<>();
        adapter = new ListAdapter(getContext());
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (messageViewListener != null) {
                    // Passes the message at the clicked row; the indexes match because the adapter
                    // reads the same list.
                    messageViewListener.onItemClickListener(messageList.get(position));
                }
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does nothing unless a listener is set, and the typed text then stays in
                // the box.
                if (messageViewListener != null) {
                    // Empty input shows a toast and returns, leaving the bottom bar open.
                    // Otherwise the text goes to the listener, then the box is cleared, then the
                    // bar is hidden, in that order.
                    if (TextUtils.isEmpty(editview.getText())) {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.live_input_is_null), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    messageViewListener.onMessageSend(editview.getText().toString());
                    editview.setText("");
                    messageViewListener.onHiderBottomBar();
                }
            }
        });

        // The send button is shown only while the input has focus, so an input made unfocusable by
        // setCanInput never shows it.
        editview.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    sendBtn.setVisibility(View.VISIBLE);
                } else {
                    sendBtn.setVisibility(GONE);
                }
            }
        });

    }

    //是否显示底部输入栏
    public void setShowInputView(boolean isShowInputView) {
        if (isShowInputView) {
            sendContainer.setVisibility(View.VISIBLE);
        } else {
            sendContainer.setVisibility(View.VISIBLE);
            // Disables touch focus, then hides the soft keyboard 200 ms later through LiveUtils,
            // posted on the input view.
            editview.setFocusableInTouchMode(false);
            editview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LiveUtils.hideKeyboard(editview);
                }
            }, 200);
        }
    }

    //是否能发言
    public void setCanInput(boolean canInput) {
        // The send container is hidden in both cases; canInput only toggles whether the input can
        // take focus and which hint it shows.
        sendContainer.setVisibility(View.GONE);
        editview.setFocusable(canInput);
        editview.setFocusableInTouchMode(canInput);
        if (canInput) {
            editview.setHint("和主播说点什么");
        } else {
            editview.setHint("回看时不能发言");
        }
    }

    /**
     * Holder for the one-line rows of the plain layouts.
     */
    private static class MyViewHolder {
        TextView content;
    }

    /**
     * Holder for chat rows with an avatar, used for view types 1 and 6 outside LiveActivity.
     */
    private static class MyTxtViewHolder {
        TextView content;
        ImageView icon;
    }

    public interface MessageViewListener {
        //隐藏底部输入视图
        void onHiderBottomBar();
        //发送消息
        void onMessageSend(String message);
        //点击item
        void onItemClickListener(AVIMTextMessage message);
    }

    private MessageViewListener messageViewListener;

    public void setMessageViewListener(MessageViewListener messageViewListener) {
        this.messageViewListener = messageViewListener;
    }

    private class ListAdapter extends BaseAdapter {
        private final Context context;


        /**
         * Parses the message's type attribute as an integer. A type-1 message whose sender equals
         * userId becomes type 6, so own and others' text rows use separate recycled views. For
         * example, type "1" from userId gives 6, and from anyone else gives 1.
         */
        @Override
        public int getItemViewType(int position) {
            AVIMTextMessage textMessage = messageList.get(position);
            int type = Integer.parseInt((String) messageList.get(position).getAttrs().get(EMMessage.LIVE_MESSAGE_TYPE_KEY));
            if (userId != null && userId.equals(textMessage.getFrom()) && type == 1)
                return 6;
            else
                return type;
        }

        @Override
        public int getViewTypeCount() {
            // Seven types cover the values 0 to 6 that getItemViewType can return; the list view
            // needs every returned type to be below this count.
            return 7;
        }


        public ListAdapter(Context context) {
            this.context = context;
        }


        @Override
        public int getCount() {
            return messageList == null ? 0 : messageList.size();
        }

        @Override
        public Object getItem(int position) {

            return messageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are chosen by view type and by the hosting context. Inside LiveActivity every
            // message uses the plain record layout; elsewhere types 6 and 1 get avatar layouts and
            // the rest get the plain layout. Since the context is fixed per adapter, a recycled
            // view of a given type always carries the holder class its branch expects.
            final AVIMTextMessage message = messageList.get(position);

            if (getItemViewType(position) == 6 && !(context instanceof LiveActivity)) {
                //当前用户自己发的文字消息
                final MyTxtViewHolder holder;
                if (convertView == null) {
                    holder = new MyTxtViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_room_msgs_txt_send_item, parent, false);
                    holder.content = (TextView) convertView.findViewById(R.id.content);
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    convertView.setTag(holder);
                } else {
                    holder = (MyTxtViewHolder) convertView.getTag();
                }

                // Own messages show only the text, wrapped in a dark font tag and parsed as HTML.
                holder.content.setText(Html.fromHtml("<font color=\"#FF151515\">" + message.getText() + "</font>"));

                // The avatar URL attribute is loaded with a circular crop, and the default avatar
                // is shown as the placeholder while loading.
                Glide.with(mContext).load((String) message.getAttrs().get(EMMessage.LIVE_MESSAGE_AVATAR_KEY))
                        .placeholder(R.drawable.live_avatar)
                        .bitmapTransform(new CropCircleTransformation(mContext))
                        .into(holder.icon);

            } else if (getItemViewType(position) == 1 && !(context instanceof LiveActivity)) {
                //其他用户发的文字消息
                final MyTxtViewHolder holder;
                if (convertView == null) {
                    holder = new MyTxtViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.layout_room_msgs_txt_item, parent, false);
                    holder.content = (TextView) convertView.findViewById(R.id.content);
                    holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                    convertView.setTag(holder);
                } else {
                    holder = (MyTxtViewHolder) convertView.getTag();
                }

                String nickyName = (String) message.getAttrs().get(EMMessage.LIVE_MESSAGE_SENDER_NICKNAME_KEY);
                Spannable span = new SpannableString(nickyName + "：" + message.getText());
                // The full-width colon is one character, so nickname length plus one marks where
                // the message starts. For example, nickname "Tom" gets gray over 0–4 ("Tom：") and
                // dark from 4 to the end.
                span.setSpan(new ForegroundColorSpan(0xff151515), nickyName.length() + 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new ForegroundColorSpan(0xff999999), 0, nickyName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.content.setText(span);

                Glide.with(mContext).load((String) message.getAttrs().get(EMMessage.LIVE_MESSAGE_AVATAR_KEY))
                        .placeholder(R.drawable.live_avatar)
                        .bitmapTransform(new CropCircleTransformation(mContext))
                        .into(holder.icon);

            } else {
                // Plain rows use the record layout inside LiveActivity and the standard one
                // elsewhere; only LiveActivity rows get extra colors.
                final MyViewHolder holder;
                if (convertView == null) {
                    holder = new MyViewHolder();
                    if (context instanceof LiveActivity) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.layout_record_room_msgs_item, parent, false);
                    } else {
                        convertView = LayoutInflater.from(context).inflate(R.layout.layout_room_msgs_item, parent, false);
                    }
                    holder.content = (TextView) convertView.findViewById(R.id.content);
                    convertView.setTag(holder);
                } else {
                    holder = (MyViewHolder) convertView.getTag();
                }
                String nickyName = (String) message.getAttrs().get(EMMessage.LIVE_MESSAGE_SENDER_NICKNAME_KEY);
                Spannable span = null;
                String text;

                // Each case builds the row text from the nickname. A type that matches no case
                // leaves span null, which clears the text view. hasValidAttrs lets only these five
                // types in through addMessage.
                switch ((String) message.getAttrs().get(EMMessage.LIVE_MESSAGE_TYPE_KEY)) {
                    case EMMessage.MESSAGE_TYPE_TXT:
                        text = nickyName + ":" + message.getText();
                        span = new SpannableString(text);
                        if (context instanceof LiveActivity) {
                            // Only the nickname part is tinted; for example, "Tom:hi" tints
                            // characters 0–3.
                            span.setSpan(new ForegroundColorSpan(0xb3ffffff), 0, nickyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    case EMMessage.MESSAGE_TYPE_LIKE:
                        text = nickyName + ":" + context.getResources().getString(R.string.live_chat_room_like);
                        span = new SpannableString(text);
                        if (context instanceof LiveActivity) {
                            span.setSpan(new ForegroundColorSpan(0xb3ffffff), 0, nickyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            span.setSpan(new ForegroundColorSpan(0xfffbe373), nickyName.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    case EMMessage.MESSAGE_TYPE_JOIN:
                        text = nickyName + "加入了直播间";
                        span = new SpannableString(text);
                        if (context instanceof LiveActivity) {
                            // The whole line is first tinted translucent white, then a second,
                            // yellow span is set over the part after the nickname, which is the
                            // event wording.
                            span.setSpan(new ForegroundColorSpan(0xb3ffffff), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            span.setSpan(new ForegroundColorSpan(0xfffbe373), nickyName.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    case EMMessage.MESSAGE_TYPE_EXIT:
                        text = nickyName + "退出了直播间";
                        span = new SpannableString(text);
                        if (context instanceof LiveActivity) {
                            span.setSpan(new ForegroundColorSpan(0xb3ffffff), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            span.setSpan(new ForegroundColorSpan(0xfffbe373), nickyName.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                    case EMMessage.MESSAGE_TYPE_HOST_LEAVE:
                        // This event shows fixed text with no nickname, which is why hasValidAttrs
                        // does not require one for it.
                        text = "直播已结束";
                        span = new SpannableString(text);
                        if (context instanceof LiveActivity) {
                            span.setSpan(new ForegroundColorSpan(0xfffbe373), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        break;
                }
                holder.content.setText(span);
            }
            return convertView;
        }
    }

    /**
     * Guards the casts used when adding and drawing messages. The attrs map must exist, the avatar
     * must be absent or a String, and the type must be a String among the five handled types.
     * Every type except host-leave also needs a String nickname, and unknown types are rejected.
     */
    private static boolean hasValidAttrs(AVIMTextMessage msg) {
        Map<String, Object> attrs = msg.getAttrs();
        if (attrs == null) {
            return false;
        }
        Object avatar = attrs.get(EMMessage.LIVE_MESSAGE_AVATAR_KEY);
        if (avatar != null && !(avatar instanceof String)) {
            return false;
        }
        Object type = attrs.get(EMMessage.LIVE_MESSAGE_TYPE_KEY);
        if (!(type instanceof String)) {
            return false;
        }
        switch ((String) type) {
            case EMMessage.MESSAGE_TYPE_HOST_LEAVE:
                return true;
            case EMMessage.MESSAGE_TYPE_TXT:
            case EMMessage.MESSAGE_TYPE_LIKE:
            case EMMessage.MESSAGE_TYPE_JOIN:
            case EMMessage.MESSAGE_TYPE_EXIT:
                return attrs.get(EMMessage.LIVE_MESSAGE_SENDER_NICKNAME_KEY) instanceof String;
            default:
                return false;
        }
    }

    public void addMessage(AVIMTextMessage msg) {
        if (msg != null && hasValidAttrs(msg)) {
            // Host-leave messages are kept only when they carry a sender different from userId;
            // own ones and ones with no sender return without being added. Join and text messages
            // also increase their counters.
            switch ((String) msg.getAttrs().get(EMMessage.LIVE_MESSAGE_TYPE_KEY)) {
                case EMMessage.MESSAGE_TYPE_HOST_LEAVE:
                    if (msg.getFrom() != null && !msg.getFrom().equals(userId)) {
                        break;
                    } else {
                        return;
                    }
                case EMMessage.MESSAGE_TYPE_JOIN:
                    joinSize++;
                    break;
                case EMMessage.MESSAGE_TYPE_TXT:
                    textSize++;
                    break;
            }
            messageList.add(msg);
            // Once the list exceeds 2000 entries the oldest is removed, so adding the 2001st
            // message drops index 0 and the size stays at 2000.
            if (messageList.size() > 2000) {
                messageList.remove(0);
            }
        }
    }


    /**
     * Does nothing before init(); otherwise it redraws from messageList and scrolls to the last
     * row.
     */
    public void refreshSelectLast() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            listview.smoothScrollToPosition(adapter.getCount() - 1);
        }
    }


    /**
     * Counts messages accepted since this view was created, not the current list size.
     */
    public int getJoinSize() {
        return joinSize;
    }

    public int getTextSize() {
        return textSize;
    }

    public List<AVIMTextMessage> getMessageList() {
        return messageList;
    }

    /**
     * Replaces the list the adapter reads; call refreshSelectLast afterwards to redraw.
     */
    public void setMessageList(List<AVIMTextMessage> messageList) {
        this.messageList = messageList;
    }
}
