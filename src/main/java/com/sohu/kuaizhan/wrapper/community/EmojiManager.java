/*
 * Builds two emoji lists from built-in drawable, raw GIF and string-array resources, and shares
 * them through a lazily created singleton. getInstance returns the one instance, and initialize
 * fills both lists on a background thread. Each list is handed out only once that thread has filled
 * it, so a caller reading right after initialize may get an empty list, but never a partial one.
 */
package com.sohu.kuaizhan.wrapper.community;

import android.content.Context;

import com.sohu.kuaizhan.wrapper.R;

import java.util.ArrayList;
import java.util.List;

import lib.kuaizhan.sohu.com.baselib.communitymode.Emoji;

/**
 * 功能：管理Emoji表情
 */

public class EmojiManager {

	/**
	 * volatile so that the unsynchronized first read in getInstance sees a fully built instance.
	 */
	private static volatile EmojiManager mInstance;
	private volatile List<Emoji> mHuliList = new ArrayList<>();
	private volatile List<Emoji> mBigerLiList = new ArrayList<>();

	/**
	 * Index i pairs with entry i of R.array.emoji_huli in initialize, so order matters and the
	 * string array needs at least this many entries, or the loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] mHuliDrawableArray = {R.drawable.weixiao, R.drawable.daxiao, R.drawable.yinxian,
			R.drawable.weisuo, R.drawable.touxiao, R.drawable.daku, R.drawable.kuaiku, R.drawable.tule,
			R.drawable.geigui, R.drawable.yun, R.drawable.qinqin, R.drawable.haose, R.drawable.baobao,
			R.drawable.motou, R.drawable.qiunile, R.drawable.nanguo, R.drawable.shengqi, R.drawable.bufu,
			R.drawable.fennu, R.drawable.jingkong, R.drawable.zhuakuang, R.drawable.bishi, R.drawable.liuhan,
			R.drawable.baiyan, R.drawable.shuaiqi, R.drawable.taoqi, R.drawable.maimeng, R.drawable.haixiu,
			R.drawable.jiayou, R.drawable.diaobaole, R.drawable.bizui, R.drawable.qiubaoyang, R.drawable.jingya,
			R.drawable.wabikong, R.drawable.dasini
	};

	/**
	 * Parallel to mBiGerliGifArray and R.array.emoji_bigeli: entry i of all three forms one Emoji,
	 * so the arrays must keep the same order and length.
	 */
	private int[] mBiGerliDrawableArray = {R.drawable.dbaishou, R.drawable.dbaowawa, R.drawable.dceng,
			R.drawable.dchidouzi, R.drawable.dchirouwan, R.drawable.dchishou, R.drawable.ddalian,
			R.drawable.ddingshi, R.drawable.dguilian, R.drawable.dhuanggua, R.drawable.dhuiquan,
			R.drawable.djiuping, R.drawable.dniu, R.drawable.droulian, R.drawable.drouyanjing,
			R.drawable.dsaibizi, R.drawable.dshuqian, R.drawable.dwumei, R.drawable.dxiaosa,
			R.drawable.dxiuse, R.drawable.dyaotou, R.drawable.dyinxian, R.drawable.dzhaoke
	};

	private int[] mBiGerliGifArray = {R.raw.dbaishou, R.raw.dbaowawa, R.raw.dceng,
			R.raw.dchidouzi, R.raw.dchirouwan, R.raw.dchishou, R.raw.ddalian,
			R.raw.ddingshi, R.raw.dguilian, R.raw.dhuanggua, R.raw.dhuiquan,
			R.raw.djiuping, R.raw.dniu, R.raw.droulian, R.raw.drouyanjing,
			R.raw.dsaibizi, R.raw.dshuqian, R.raw.dwumei, R.raw.dxiaosa,
			R.raw.dxiuse, R.raw.dyaotou, R.raw.dyinxian, R.raw.dzhaoke
	};

	private EmojiManager() {}

	public static EmojiManager getInstance() {
		if (mInstance != null) {
			return mInstance;
		}
		// Double-checked locking: the second null check inside the lock stops two threads that
		// both passed the first check from each creating an instance.
		synchronized (EmojiManager.class) {
			if(mInstance!=null){
				return mInstance;
			}
			mInstance = new EmojiManager();
			return mInstance;
		}
	}

	public void initialize(final Context context) {
		// Only a finished load sets the flag, so a second call made while the first thread is
		// still running passes this check too and loads the lists again.
		if(!mInitialized) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					String[] huText = context.getResources().getStringArray(R.array.emoji_huli);
					String[] bigeliText = context.getResources().getStringArray(R.array.emoji_bigeli);
					// Each list is filled on this thread and then handed out whole, so a reader never
					// sees one grow, and a second load replaces the lists rather than adding to them.
					List<Emoji> huliList = new ArrayList<>();
					List<Emoji> bigerLiList = new ArrayList<>();
					for (int i = 0; i < mHuliDrawableArray.length; i++) {
						huliList.add(new Emoji(mHuliDrawableArray[i],huText[i]));
					}
					mHuliList = huliList;

					for (int i = 0; i < mBiGerliDrawableArray.length; i++) {
						bigerLiList.add(new Emoji(mBiGerliDrawableArray[i], mBiGerliGifArray[i], bigeliText[i]));
					}
					mBigerLiList = bigerLiList;

					// Set last, after both lists are filled, so a true value means every entry has
					// been added.
					mInitialized = true;
				}
			}).start();
		}
	}


	/**
	 * volatile so that the flag written on the loader thread is seen by later initialize calls on
	 * other threads.
	 */
	private volatile boolean mInitialized = false;

	/**
	 * Returns the current list, not a copy; it stays empty until the loader thread has filled it.
	 */
	public List<Emoji> getHuEmoji() {
		return mHuliList;
	}

	public List<Emoji> getBigerLiEmoji() {
		return mBigerLiList;
	}
}
