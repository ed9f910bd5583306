/*
 * Feeds a grid of picked photos. An item whose resId is set is drawn as the add button, and every
 * other item loads its local file through Glide. Tapping a photo's delete view removes the photo
 * from the list passed in, which the caller shares, refreshes the grid and notifies the optional
 * listener.
 */
package com.sohu.kuaizhan.wrapper.community.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sohu.kuaizhan.wrapper.R;

import java.io.File;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.communitymode.Photo;

/**
 * 已选图片的网格适配器：最后一项是"+"（resId不为-1的Photo），其余每张图片带删除按钮
 */
public class SelectedImageAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<Photo> mPhotoList;
    private OnPhotoDeletedListener mListener;

    public SelectedImageAdapter(Activity activity, List<Photo> photoList) {
        mActivity = activity;
        mPhotoList = photoList;
    }

    public void setOnPhotoDeletedListener(OnPhotoDeletedListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mPhotoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhotoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_selected_image, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_photo);
        View deleteView = convertView.findViewById(R.id.tv_delete_photo);
        Photo photo = mPhotoList.get(position);
        // If this cell was recycled from a photo, Glide.clear cancels that photo's pending load so
        // it cannot later replace the add icon.
        if (photo.resId != -1) {
            //加号
            Glide.clear(imageView);
            imageView.setImageResource(photo.resId);
            deleteView.setVisibility(View.GONE);
        } else {
            Glide.with(mActivity).load(new File(photo.localUri)).centerCrop().into(imageView);
            deleteView.setVisibility(View.VISIBLE);
            // The click listener is set on each bind, so it uses this bind's position. Removing at
            // that index shifts later photos down by one before the grid redraws.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPhotoList.remove(position);
                    notifyDataSetChanged();
                    if (mListener != null) {
                        mListener.onPhotoDeleted();
                    }
                }
            });
        }
        return convertView;
    }

    public interface OnPhotoDeletedListener {
        void onPhotoDeleted();
    }
}
