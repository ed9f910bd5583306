/*
 * One-method callback contract; implementors put their start-up work in onApplicationCreate.
 */
package com.sohu.kuaizhan.wrapper.statistics;

/**
 * App生命周期回调：App启动时调用
 */
public interface AppLifeCycleCallback {
    void onApplicationCreate();
}
