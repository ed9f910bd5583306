/*
 * Carries one list of image strings, stored as passed and not copied.
 */
package com.sohu.kuaizhan.wrapper.event;

import java.util.List;

public class SureImgEvent {
    public SureImgEvent(List<String> imgList) {
        this.imgList = imgList;
    }

    public List<String> imgList;
}
