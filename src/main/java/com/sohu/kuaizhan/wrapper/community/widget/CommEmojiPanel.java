/*
 * Emoji keyboard panel that inflates the view_emoji layout and fills itself with it. A ViewPager
 * shows pages from EmojiPagerAdapter: positions below BIGERLI_POSITION belong to the first emoji
 * set, and positions from it onward belong to the second. Tapping either tab jumps to the first
 * page of that set. Every page change stores the position and recolours the two tab labels and the
 * two page dots. Emoji taps reach callers through listeners registered on the adapter.
 * bindEditText hooks an EditText to the same adapter through an EmojiTextManager, and
 * setAutoAppend has an effect only after that.
 */
package com.sohu.kuaizhan.wrapper.community.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.EmojiTextManager;
import com.sohu.kuaizhan.wrapper.community.adapter.EmojiPagerAdapter;
import com.sohu.kuaizhan.wrapper.navi.drawer.CircleImageView;

import lib.kuaizhan.sohu.com.baselib.communitymode.Emoji;

/**
 * <p>
 *     表情键盘
 *     <ul>
 *         <li> 本地表情布局 </li>
 *         <li> 允许自行绑定EditText </li>
 *     </ul>
 *
 * </p>
 */

public class CommEmojiPanel extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener{

    private TextView mDefaultEmojiTextView;
    private TextView mBigerLiEmojiTextView;
    private ViewPager mEmojiViewPager;
    private EmojiPagerAdapter mEmojiPagerAdapter;
    private Context mContext;
    /**
     * Mirrors the pager's selected page, as set in onPageSelected; onClick reads it to decide
     * whether a tab tap should move the pager.
     */
    private int mCurrentPosition = 0;
    /**
     * Null until bindEditText runs.
     */
    private EmojiTextManager mManager;
    /**
     * Plain colour drawables used as the page dots, in the same two colours used for the active
     * and inactive tab labels.
     */
    private ColorDrawable mSelectedDrawable;
    private ColorDrawable mUnSelectedDrawable;

    //表情分页起始位置
    private static final int HU_POSITION = 0;
    /**
     * First page of the second set; handleIndicator treats 0 and 2 as first pages and every other
     * position as a set's second page.
     */
    private static final int BIGERLI_POSITION = 2;
    //表情分页小点
    private CircleImageView mFirstIndicator;
    private CircleImageView mSecondIndicator;

    public CommEmojiPanel(Context context) {
        this(context, null);
    }

    public CommEmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mSelectedDrawable = new ColorDrawable(getResources().getColor(R.color.comm_bridge_color));
        mUnSelectedDrawable = new ColorDrawable(getResources().getColor(R.color.comm_second_text));
        // Inflated with no root, then added to this panel to fill it both ways.
        View emojiPanel = LayoutInflater.from(context).inflate(R.layout.view_emoji, null);
        addView(emojiPanel, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mDefaultEmojiTextView = (TextView) emojiPanel.findViewById(R.id.tv_default_emoji);
        mBigerLiEmojiTextView = (TextView) emojiPanel.findViewById(R.id.tv_bigerli_emoji);
        mEmojiViewPager = (ViewPager) emojiPanel.findViewById(R.id.emoji_viewpager);
        mFirstIndicator = (CircleImageView) emojiPanel.findViewById(R.id.page_1_indicator);
        mSecondIndicator = (CircleImageView) emojiPanel.findViewById(R.id.page_2_indicator);
        mEmojiPagerAdapter = new EmojiPagerAdapter(context);
        mEmojiViewPager.setAdapter(mEmojiPagerAdapter);
        mEmojiViewPager.addOnPageChangeListener(this);
        mDefaultEmojiTextView.setOnClickListener(this);
        mBigerLiEmojiTextView.setOnClickListener(this);
        // Set here so the panel starts with the first dot selected, matching page 0.
        mFirstIndicator.setImageDrawable(mSelectedDrawable);
        mSecondIndicator.setImageDrawable(mUnSelectedDrawable);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_default_emoji:
                // Jumps only when the pager shows the second set; tapping the tab already in use
                // leaves the page as it is, so on page 1 a tap on the default tab stays on page 1.
                if (mCurrentPosition >= BIGERLI_POSITION) {
                    mEmojiViewPager.setCurrentItem(HU_POSITION);
                }
                break;
            case R.id.tv_bigerli_emoji:
                if (mCurrentPosition < BIGERLI_POSITION) {
                    mEmojiViewPager.setCurrentItem(BIGERLI_POSITION);
                }
                break;
        }
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        // The listener goes to the adapter through its addOnEmojiClickListener; the panel itself
        // keeps no reference to it.
        mEmojiPagerAdapter.addOnEmojiClickListener(listener);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //do nothing
    }

    @Override
    public void onPageSelected(int position) {
        // Stored before recolouring so the next tab tap compares against the page now showing.
        mCurrentPosition = position;
        // From position 2 onward the second tab is shown as active and the first as inactive;
        // below that the colours swap.
        if (position >= BIGERLI_POSITION) {
            mDefaultEmojiTextView.setTextColor(mContext.getResources().getColor(R.color.comm_second_text));
            mBigerLiEmojiTextView.setTextColor(mContext.getResources().getColor(R.color.comm_bridge_color));
        } else {
            mDefaultEmojiTextView.setTextColor(mContext.getResources().getColor(R.color.comm_bridge_color));
            mBigerLiEmojiTextView.setTextColor(mContext.getResources().getColor(R.color.comm_second_text));
        }
        handleIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //do nothing
    }

    /**
     * 处理表情指示器
     * @param position 当前表情分页位置
     */
    private void handleIndicator(int position) {
        // Example: page 3 is not 0 or 2, so the second dot is selected; page 2 selects the first
        // dot again.
        if (position == HU_POSITION || position == BIGERLI_POSITION) {
            mFirstIndicator.setImageDrawable(mSelectedDrawable);
            mSecondIndicator.setImageDrawable(mUnSelectedDrawable);
        } else {
            mFirstIndicator.setImageDrawable(mUnSelectedDrawable);
            mSecondIndicator.setImageDrawable(mSelectedDrawable);
        }
    }

    /**
     * 绑定输入框
     */
    public void bindEditText(EditText editText) {
        // Each call builds a new manager and replaces the one held in mManager.
        mManager = new EmojiTextManager(mContext, mEmojiPagerAdapter);
        mManager.bind(editText);
    }

    public void setAutoAppend(boolean autoAppend) {
        // Ignored before bindEditText because no manager exists yet.
        if (mManager != null) {
            mManager.setAutoAppend(autoAppend);
        }
    }


    /**
     * Callbacks for a tapped emoji and for the delete key.
     */
    public interface OnEmojiClickListener {

        void onEmojiClick(Emoji emoji);

        void onDeleteClick();
    }


}
