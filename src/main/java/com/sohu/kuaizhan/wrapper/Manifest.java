package com.sohu.kuaizhan.wrapper;

/**
 * Holds the app's push permission name as a string constant.
 */
public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.sohu.kuaizhan.z8293746761.permission.MIPUSH_RECEIVE";
  }
}
