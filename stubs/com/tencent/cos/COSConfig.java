/*
 * Stand-in for the Tencent COS v4 SDK's client settings: the region that files go to.
 */
package com.tencent.cos;

import com.tencent.cos.common.COSEndPoint;

public class COSConfig {
    private COSEndPoint mEndPoint = COSEndPoint.COS_TJ;

    public void setEndPoint(COSEndPoint endPoint) {
        mEndPoint = endPoint;
    }

    public COSEndPoint getEndPoint() {
        return mEndPoint;
    }
}
