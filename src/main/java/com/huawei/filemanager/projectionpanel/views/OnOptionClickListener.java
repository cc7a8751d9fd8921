/*
 * Has no methods; the adapter casts its stored instance to PanelEventAdapter.
 */
package com.huawei.filemanager.projectionpanel.views;

public interface OnOptionClickListener {
}
