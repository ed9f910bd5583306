/*
 * Lists live sessions. Each row shows the owner's avatar and the scene name, a marker for living,
 * playback or away status, and, for playbacks, the duration. Tapping a row opens PlayerActivity
 * with the whole LiveData parcelled into the intent. Long-pressing lets the owner, matched by user
 * id, confirm a deletion; this calls deleteStream for the current site and stream name and, on
 * success, drops the item from the shared list and redraws. setData replaces the items and addData
 * appends them, and both redraw everything.
 */
package lib.kuaizhan.sohu.com.livemodule.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.ApplicationProxy;
import lib.kuaizhan.sohu.com.baselib.util.LogUtils;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.activity.PlayerActivity;
import lib.kuaizhan.sohu.com.livemodule.live.common.Constants;
import lib.kuaizhan.sohu.com.livemodule.live.data.model.LiveData;
import lib.kuaizhan.sohu.com.livemodule.live.service.api.LiveApi;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveDialogUtil;
import lib.kuaizhan.sohu.com.livemodule.live.util.LiveUtils;
import lib.kuaizhan.sohu.com.livemodule.live.util.ToastUtils;
import lib.kuaizhan.sohu.com.livemodule.live.widget.CommonDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list shared by binding, getItemCount and the delete callback. The constructor
     * creates it, and setData and addData only mutate it, so it is never null.
     */
    private List<LiveData> mList = null;//资源集合
    private Context mContext;


    public LiveAdapter(Context context) {

        this.mContext = context;
        mList = new ArrayList<>();
    }

    /**
     * A null list leaves the current items in place.
     */
    public void setData(List<LiveData> data) {
        // With null, addData below only calls notifyDataSetChanged, so the existing rows redraw
        // unchanged.
        if (data != null) {
            mList.clear();
        }
        addData(data);
    }

    public void addData(List<LiveData> data){
        // Appends and refreshes the whole list; empty or null input still triggers a full redraw.
        if (data != null) {
            mList.addAll(data);
        }
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LiveHolder(LayoutInflater.from(mContext).inflate(R.layout.item_live_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final LiveData liveData = mList.get(position);

        final LiveHolder liveHolder = (LiveHolder) holder;
        liveHolder.view.setOnClickListener(null);//防止缓存，造成重复事件

        LogUtils.i("onBindViewHolder",liveData.getUserInfo() + " ------");

        // The avatar comes from the owner's userInfo, and the placeholder shows until Glide
        // finishes.
        Glide.with(mContext).load(liveData.getUserInfo().avatar.tiny)
                .placeholder(R.drawable.live_list_item_avatar).into(liveHolder.itemAvatar);
        liveHolder.itemTitle.setText(liveData.getSceneName());

        // A known status makes exactly one of the three type markers visible. An unknown status
        // leaves the markers as the recycled view had them.
        setShowType(liveData.getStatus(), liveHolder);

        if (liveData.getStatus() == LiveData.STATUS_PLAYBACK) {
            liveHolder.itemTime.setVisibility(View.VISIBLE);
            // The value is multiplied by 1000 so that millisToString receives milliseconds; for
            // example, a stored 90 is passed as 90000.
            liveHolder.itemTime.setText("时长 " + LiveUtils.millisToString(liveData.getDuration() * 1000));
        } else {
            liveHolder.itemTime.setVisibility(View.GONE);
        }

        liveHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PlayerActivity.class);
                // LiveData is Parcelable, so the full record, including userInfo, travels with the
                // intent under EXTRA_KEY_LIVE_DATA.
                intent.putExtra(Constants.EXTRA_KEY_LIVE_DATA, liveData);
                mContext.startActivity(intent);
            }
        });

        liveHolder.view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String currentUserId = LiveUtils.getUserId(mContext);
                // The site id is read at the moment of the long press and captured for the delete
                // request.
                final String currentSiteId = ApplicationProxy.getInstance().mSiteId;
                // Only the owner may delete, so ownerId must equal the id from
                // LiveUtils.getUserId; anyone else gets the refusal toast instead of the dialog.
                if (liveData.getOwnerId().equals(currentUserId)) {
                    LiveDialogUtil.showDoubleButtonDialog(mContext, "是否删除此直播活动?", "确定", "取消",
                            new CommonDialog.OnClickBottomListener() {
                                @Override
                                public void onPositiveClick(final CommonDialog commonDialog) {
                                    LiveApi.getInstance().getLiveService().deleteStream(currentSiteId,liveData.getStreamName()).enqueue(new Callback<Object>() {
                                        @Override
                                        public void onResponse(Call<Object> call, Response<Object> response) {
                                            // The row is looked up again, since the list may have
                                            // changed before the reply; an error status is a failure.
                                            if (response.isSuccessful()) {
                                                // Removes the LiveData instance captured at bind
                                                // time; LiveData does not override equals, so only
                                                // that same object matches. The whole list is then
                                                // redrawn rather than a single position.
                                                mList.remove(liveData);
                                                notifyDataSetChanged();
                                            } else {
                                                ToastUtils.showToast(mContext,"删除失败");
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<Object> call, Throwable t) {
                                            // Network failures and non-success responses show the
                                            // same toast and leave the list untouched.
                                            ToastUtils.showToast(mContext,"删除失败");
                                        }
                                    });
                                    // The dialog is dismissed as soon as the request is queued, so
                                    // it closes before the server answers.
                                    commonDialog.dismiss();
                                }

                                @Override
                                public void onNegtiveClick(CommonDialog commonDialog) {
                                    commonDialog.dismiss();
                                }
                            });
                } else {
                    ToastUtils.showToast(mContext, "你没有权限删除此直播活动");
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            }
        });

    }

    /**
     * Maps a status code to one visible marker: STATUS_LIVING shows itemType1, STATUS_PLAYBACK
     * shows itemType2 and STATUS_AFK shows itemType3.
     */
    private void setShowType(int status, LiveHolder liveHolder) {
        switch (status) {
            case LiveData.STATUS_LIVING:
                liveHolder.itemType1.setVisibility(View.VISIBLE);
                liveHolder.itemType2.setVisibility(View.GONE);
                liveHolder.itemType3.setVisibility(View.GONE);
                break;
            case LiveData.STATUS_PLAYBACK:
                liveHolder.itemType1.setVisibility(View.GONE);
                liveHolder.itemType2.setVisibility(View.VISIBLE);
                liveHolder.itemType3.setVisibility(View.GONE);
                break;
            case LiveData.STATUS_AFK:
                liveHolder.itemType1.setVisibility(View.GONE);
                liveHolder.itemType2.setVisibility(View.GONE);
                liveHolder.itemType3.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the row's child views once per inflated item; view is the row root and carries both
     * click handlers.
     */
    public class LiveHolder extends RecyclerView.ViewHolder {
        private View itemType1;
        private View itemType2;
        private View itemType3;
        private TextView itemTitle;
        private ImageView itemAvatar;
        private TextView itemTime;
        private View view;

        public LiveHolder(View itemView) {
            super(itemView);
            itemTitle = (TextView) itemView.findViewById(R.id.live_list_item_title);
            itemAvatar = (ImageView) itemView.findViewById(R.id.live_list_item_avatar);
            itemTime = (TextView) itemView.findViewById(R.id.live_list_item_time);
            itemType1 = itemView.findViewById(R.id.live_list_item_type_1);
            itemType2 = itemView.findViewById(R.id.live_list_item_type_2);
            itemType3 = itemView.findViewById(R.id.live_list_item_type_3);
            view = itemView;
        }
    }
}
