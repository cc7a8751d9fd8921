package com.huawei.screenperception.scene;

/*
 * 所有raw data的父类
 */
public class RawData {

}
