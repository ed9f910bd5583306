/*
 * Stand-in for the KSYun player SDK's media player: only its decode modes, which KSYTextureView
 * takes.
 */
package com.ksyun.media.player;

public class KSYMediaPlayer {

    public enum KSYDecodeMode {
        KSY_DECODE_MODE_SOFTWARE, KSY_DECODE_MODE_AUTO
    }
}
