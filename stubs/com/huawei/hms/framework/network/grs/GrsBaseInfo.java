package com.huawei.hms.framework.network.grs;

/**
 * Stand-in for the HMS GRS request info: the app name and service country sent to GRS.
 */
public class GrsBaseInfo {
    private String appName;
    private String serCountry;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSerCountry(String serCountry) {
        this.serCountry = serCountry;
    }

    @Override
    public String toString() {
        return appName + "/" + serCountry;
    }
}
