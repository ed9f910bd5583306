/*
 * Carries two string lists, the full photo list and the selected subset.
 */
package com.sohu.kuaizhan.wrapper.event;

import java.util.List;

public class ShowPhotosActivityFinishEvent {

    public List<String> imgPhotoList;
    public List<String> selectedPhotoList;

    /**
     * Both lists are stored as passed, so later changes made through either reference show
     * through.
     */
    public ShowPhotosActivityFinishEvent(List<String> imgPhotoList, List<String> selectedPhotoList) {
        this.imgPhotoList = imgPhotoList;
        this.selectedPhotoList = selectedPhotoList;
    }
}
