/*
 * Builds each emoji keyboard page on demand as a GridView of icons. Each emoji set is split across
 * two pages, and every page gets a delete key at its end. A tap is passed to every registered
 * listener, either as a delete or as the chosen emoji. A page's grid is added to the container
 * when the page is created and removed when the pager destroys it, so the adapter keeps no page
 * between uses.
 */
package com.sohu.kuaizhan.wrapper.community.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.EmojiManager;
import com.sohu.kuaizhan.wrapper.community.widget.CommEmojiPanel;

import java.util.ArrayList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.communitymode.Emoji;
import lib.kuaizhan.sohu.com.baselib.util.DisplayUtil;

/**
 * 表情键盘的分页：第0、1页为狐狸表情，第2、3页为比格狸表情，每套表情分两页，每页末尾是删除键
 */
public class EmojiPagerAdapter extends PagerAdapter {

    private static final int PAGE_COUNT = 4;

    private Context mContext;
    /**
     * Listeners are called in the order they were added, and a listener added twice gets each tap
     * twice.
     */
    private List<CommEmojiPanel.OnEmojiClickListener> mListeners = new ArrayList<>();

    public EmojiPagerAdapter(Context context) {
        mContext = context;
    }

    public void addOnEmojiClickListener(CommEmojiPanel.OnEmojiClickListener listener) {
        mListeners.add(listener);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 表情在后台线程加载，取页面时再读列表
        boolean huli = position < 2;
        List<Emoji> all = huli ? EmojiManager.getInstance().getHuEmoji() : EmojiManager.getInstance().getBigerLiEmoji();
        // The first page takes the extra item when the count is odd. For example, 15 emoji give
        // half = 8, so page one shows 8 and page two shows 7, each plus the delete key. An empty
        // list leaves both pages with only a delete key.
        int half = (all.size() + 1) / 2;
        // The list is copied because subList is a view of the manager's list. Adding the delete
        // key to that view would insert it into the manager's list.
        final List<Emoji> page = new ArrayList<>(position % 2 == 0 ? all.subList(0, half) : all.subList(half, all.size()));
        page.add(new Emoji(R.drawable.ic_emoji_delete));

        final int itemSize = DisplayUtil.dip2px(mContext, huli ? 36 : 48);
        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(huli ? 7 : 5);
        gridView.setGravity(Gravity.CENTER);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return page.size();
            }

            @Override
            public Object getItem(int i) {
                return page.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View convertView, ViewGroup parent) {
                // A recycled cell is already an ImageView with the right size and scale type, so
                // only its image is set again.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(mContext);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                imageView.setImageResource(page.get(i).resId);
                return imageView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                Emoji emoji = page.get(i);
                for (CommEmojiPanel.OnEmojiClickListener listener : mListeners) {
                    // Delete and emoji taps are told apart by the item's deleteButton flag, not by
                    // its position.
                    if (emoji.deleteButton) {
                        listener.onDeleteClick();
                    } else {
                        listener.onEmojiClick(emoji);
                    }
                }
            }
        });
        container.addView(gridView);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
