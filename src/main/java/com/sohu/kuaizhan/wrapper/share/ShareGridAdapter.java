/*
 * Supplies share targets to a grid, one cell per ShareItem showing its icon and name. The portrait
 * flag chooses between two cell layouts. Each inflated cell keeps a Holder in its tag, so recycled
 * cells skip findViewById.
 */
package com.sohu.kuaizhan.wrapper.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;

import java.util.List;

public class ShareGridAdapter extends BaseAdapter {

    private List<ShareItem> mShareItemList;
    private Context mContext;
    private Boolean portrait = false;

    public ShareGridAdapter(Context context, List<ShareItem> shareList) {
        mShareItemList = shareList;
        mContext = context;
    }

    /**
     * Only affects cells inflated afterwards; recycled cells keep the layout they were created
     * with, so set this before the grid first draws. Passing null would fail when the value is
     * unboxed in getView.
     */
    public void setPortrait(Boolean portrait) {
        this.portrait = portrait;
    }

    @Override
    public int getCount() {
        return mShareItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mShareItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            if (portrait) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_share_portrait, null);
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_share, null);
            }
            holder.shareNameTextView = (TextView) convertView.findViewById(R.id.tv_share);
            holder.shareIconImageView = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Both layouts must contain tv_share and icon, since the holder is filled from those ids
        // either way.
        ShareItem item = (ShareItem) getItem(position);
        holder.shareIconImageView.setImageResource(item.shareIconRes);
        holder.shareNameTextView.setText(item.shareName);
        return convertView;
    }

    class Holder {
        TextView shareNameTextView;
        ImageView shareIconImageView;
    }
}
