/*
 * Has no methods; the adapter stores one and passes it into most view holders.
 */
package com.huawei.filemanager.projectionpanel.views;

public interface OnItemClickListener {
}
