/*
 * Links an emoji panel to an EditText: a click on an emoji appends its text covered by an
 * ImageSpan, and the delete key sends a backspace. bind must run before any click, because it
 * stores the EditText and the input connection and registers the handler with the adapter.
 * Animated GIF spans do not redraw themselves, so the first GIF starts a loop that invalidates the
 * EditText every 100 ms.
 */
package com.sohu.kuaizhan.wrapper.community;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;

import com.sohu.kuaizhan.wrapper.community.adapter.EmojiPagerAdapter;
import com.sohu.kuaizhan.wrapper.community.widget.CommEmojiPanel;

import lib.kuaizhan.sohu.com.baselib.communitymode.Emoji;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 功能：当点击表情时  往自己的EditText中添加表情
 */

public class EmojiTextManager {

	private EditText mEditText;
	private EmojiPagerAdapter mAdapter;
	private BaseInputConnection mTextInputConnection;
	/**
	 * When false, both emoji and delete clicks are ignored, though the handler stays registered.
	 */
	private boolean mAutoAppend = true;
	private Context mContext;


	public EmojiTextManager(Context context, EmojiPagerAdapter adapter) {
		mAdapter = adapter;
		mContext = context;
	}


	public void bind(EditText editText) {
		mEditText = editText;
		// Draws the EditText in software instead of through a hardware layer.
		mEditText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // true makes this a full-editor connection, so sent key events edit the EditText's text.
        mTextInputConnection = new BaseInputConnection(editText, true);
		mAdapter.addOnEmojiClickListener(new EmojiClickHandler());
	}


	public void setAutoAppend(boolean autoAppend) {
		mAutoAppend = autoAppend;
	}


	private boolean mStarted = false;

	/**
	 * Starts at most one loop; nothing in this class removes the posted runnable, so it keeps
	 * running on the view's handler.
	 */
	private void tryStartInvalidate() {
		if (!mStarted) {
			mStarted = true;
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// Reposts itself before invalidating, which produces one redraw about every
					// INVALIDATE_INTERVAL ms.
					mEditText.postDelayed(this, INVALIDATE_INTERVAL);
					mEditText.invalidate();
				}
			};
			mEditText.post(runnable);
		}
	}


	private static final int INVALIDATE_INTERVAL = 100;

	private class EmojiClickHandler implements CommEmojiPanel.OnEmojiClickListener {
		@Override
		public void onEmojiClick(Emoji emoji) {
			if (mAutoAppend) {
				if (!mEditText.isFocused()) {
					mEditText.requestFocus();
				}
				// The span covers the whole emoji text, so the EditText keeps the plain text but
				// shows the image in its place.
				SpannableString span = new SpannableString(emoji.text);
				ImageSpan imageSpan;
				if (emoji.rawResId == 0) {
					imageSpan = new ImageSpan(mContext, emoji.resId);
				} else {
					try {
						GifDrawable gifDrawable = new GifDrawable(mContext.getResources(), emoji.rawResId);
						// Shows the GIF at a quarter of its natural size; for example, a 200x160
						// GIF is drawn at 50x40.
						gifDrawable.setBounds(0,0,gifDrawable.getIntrinsicWidth()/4,gifDrawable.getIntrinsicHeight()/4);
						imageSpan = new ImageSpan(gifDrawable);
						tryStartInvalidate();
					} catch (Exception e) {
						// If the GIF cannot be loaded, the static drawable is used instead.
						imageSpan = new ImageSpan(mContext, emoji.resId);
					}
				}
				span.setSpan(imageSpan, 0, emoji.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mEditText.append(span);
			}
		}

		@Override
		public void onDeleteClick() {
			if (mAutoAppend) {
				if (!mEditText.isFocused()) {
					mEditText.requestFocus();
				}
				// Sends only ACTION_DOWN; through the full-editor connection it deletes the
				// character or span before the cursor.
				mTextInputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
			}

		}
	}
}
