package com.huawei.hiai.pdk.dataservice.orm.bean.operator;

import android.os.Parcelable;

/**
 * The empty interface of operator.
 * All operators used in idss should implement this interface.
 */
public interface IdsOperator extends Parcelable {

}
