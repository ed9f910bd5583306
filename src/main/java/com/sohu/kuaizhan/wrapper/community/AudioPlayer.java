/*
 * Plays a local audio file once through a fresh MediaPlayer and tells a PlayListener when playback
 * ends or fails. playAudio sets up the player and its listeners, then blocks on prepare() before
 * starting. The completion and error callbacks, a failed setup and stopPlay all release the player
 * and clear mIsPlaying. stopPlay and isPlaying read that shared flag.
 */
package com.sohu.kuaizhan.wrapper.community;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.sohu.kuaizhan.wrapper.KZApplication;

import java.io.File;
import java.io.IOException;

/**
 * @description 播放音频
 */

public class AudioPlayer {
	/**
	 * Replaced by each playAudio call; released by the completion or error callback, by a failed
	 * setup, or by stopPlay.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Set only after start() succeeds; cleared on completion, error, setup failure or stop.
	 */
	private boolean mIsPlaying = false;

	//播放监听
	private PlayListener mPlayListener;


	/**
	 * 播放录音
	 */
	public void playAudio(String path, PlayListener listener) {
		// A clip still playing is stopped and released first, so only the new player's callbacks,
		// which read this field rather than the parameter, reach the listener.
		stopPlay();
		mPlayListener = listener;
		final Uri playUri = Uri.fromFile(new File(path));
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			//设置播放完毕监听
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					if (mp != null) {
						mIsPlaying = false;
						mp.release();

						if (mPlayListener != null) {
							mPlayListener.onPlayFinished();
						}
					}
				}
			});

			//设置播放出错监听
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (mp != null) {
						mIsPlaying = false;
						mp.release();

						if (mPlayListener != null) {
							mPlayListener.onPlayError();
						}
					}
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// onCompletion and the listener hears only onPlayError.
					return true;
				}
			});
			mMediaPlayer.setLooping(false);
			mMediaPlayer.setDataSource(KZApplication.getInstance(), playUri);
			// prepare() is synchronous and blocks the calling thread until the file is ready; an
			// IOException from it or from setDataSource falls to the catch below.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mIsPlaying = true;
		} catch (IOException e) {
			e.printStackTrace();
			mIsPlaying = false;
			mMediaPlayer.release();
			if (mPlayListener != null) {
				mPlayListener.onPlayError();
			}
		}
	}


	//停止播放
	public void stopPlay() {
		// 播放器未创建或已释放时不能再调用其方法
		if (mMediaPlayer != null && mIsPlaying && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mIsPlaying = false;
		}
	}

	//当前是否正在播放
	public boolean isPlaying() {
		return mIsPlaying;
	}


	public interface PlayListener {
		void onPlayFinished();

		void onPlayError();
	}


}
