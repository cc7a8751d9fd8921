package com.huawei.screenperception.scene;

/**
 * One step of an ActionGroup, run by ActionExecutorManager.
 */
public interface Action {
    String getName();

    boolean isOptional();

    boolean execute();

    boolean isSuccess();

    boolean isRunInOtherApp();

    boolean preRunCheck();

    boolean postRunCheck();

    void reset();

    void setDelayTime(long delayTime);
}
