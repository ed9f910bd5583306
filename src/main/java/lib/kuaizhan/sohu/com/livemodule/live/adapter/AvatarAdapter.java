/*
 * Shows a row of round user avatars for a list of user ids. Each bound row first shows a default
 * picture, then asks LiveRequestApi for that user's extra info and loads the tiny avatar through
 * Glide with a circle crop. The id stored on the holder ties each asynchronous reply to the row
 * that asked for it.
 */
package lib.kuaizhan.sohu.com.livemodule.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.model.UserOtherInfo;
import lib.kuaizhan.sohu.com.baselib.net.ResultCallback;
import lib.kuaizhan.sohu.com.livemodule.R;
import lib.kuaizhan.sohu.com.livemodule.live.LiveRequestApi;
import lib.kuaizhan.sohu.com.livemodule.live.util.CropCircleTransformation;

public class AvatarAdapter extends RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder> {
    /**
     * User ids in display order. setNamelist only swaps this reference and does not notify, so the
     * caller must refresh the adapter afterwards.
     */
    List<String> namelist = new ArrayList<>();
    Context context;

    public AvatarAdapter(Context context) {
        this.context = context;
    }

    public void setNamelist(List<String> namelist) {
        this.namelist = namelist;
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AvatarViewHolder(LayoutInflater.from(context).inflate(R.layout.avatar_list_item,parent,false));
    }

    @Override
    public void onBindViewHolder(final AvatarViewHolder holder, int position) {
        final String userId = namelist.get(position);
        holder.userId = userId;
        // Resetting to the default drawable first keeps a recycled view from showing the previous
        // user's avatar while the request is pending.
        holder.avatar.setImageResource(R.drawable.live_avatar);
        LiveRequestApi.getInstance().getUserExtraInfo(userId, new ResultCallback<UserOtherInfo>() {
            @Override
            protected void onSuccess(UserOtherInfo data) {
                // The callback may arrive after the holder was rebound to another user; such a late
                // reply is dropped.
                if(data != null && userId.equals(holder.userId)){
                    Glide.with(context).load(data.avatar.tiny).bitmapTransform(new CropCircleTransformation(context)).placeholder(R.drawable.live_avatar).into(holder.avatar);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return namelist.size();
    }


    static class AvatarViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        /**
         * Written on every bind and read by the request callback.
         */
        String userId;
        public AvatarViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
        }
    }
}
