/*
 * Contract for activities that accept a page type, a title and two callback names; PageApi's
 * setCommNav handler forwards to it.
 */
package com.sohu.kuaizhan.wrapper.jsapi;

public interface CommunityPageApi {
    void setCommNav(int pageType, String pageTitle, String searchCallback, String drawerCallback);
}
