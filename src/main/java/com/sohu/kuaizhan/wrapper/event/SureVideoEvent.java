/*
 * Carries one VideoPhoto, stored as passed in a public mutable field.
 */
package com.sohu.kuaizhan.wrapper.event;

import lib.kuaizhan.sohu.com.baselib.communitymode.VideoPhoto;

public class SureVideoEvent {
    public VideoPhoto videoPhoto;

    public SureVideoEvent(VideoPhoto video) {
        this.videoPhoto = video;
    }
}
