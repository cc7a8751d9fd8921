package com.huawei.screenperception.scene;

/**
 * Activator for error scenes (activation type 1003). It starts, stops and accepts scenes like
 * the chatting page activator.
 */
public class ErrorSceneActivator extends ChattingPageActivator {
}
