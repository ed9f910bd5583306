/*
 * Carries one selected VideoPhoto, stored as passed and left publicly mutable.
 */
package com.sohu.kuaizhan.wrapper.event;

import lib.kuaizhan.sohu.com.baselib.communitymode.VideoPhoto;

public class ShowVideoActivityFinishEvent {

    public VideoPhoto selectedVideoPhoto;

    public ShowVideoActivityFinishEvent(VideoPhoto selectedVideoPhoto) {
        this.selectedVideoPhoto = selectedVideoPhoto;
    }
}
