package com.huawei.qrb.action;

/**
 * survey marker
 *
 */
public interface SurveyMarker {
}
