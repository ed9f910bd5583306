/*
 * Stand-in for the KSYun player SDK's media player: only the decode mode the app hands to
 * KSYTextureView.
 */
package com.ksyun.media.player;

public class KSYMediaPlayer {

    public enum KSYDecodeMode {
        KSY_DECODE_MODE_AUTO
    }
}
