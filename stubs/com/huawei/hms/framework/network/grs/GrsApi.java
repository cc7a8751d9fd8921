package com.huawei.hms.framework.network.grs;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

/**
 * Stand-in for the HMS GRS (service address) client. No GRS server is reachable here: the address
 * comes from the global setting grs_base_url, which the run points at a server it controls; unset
 * gives null, as an unanswered query does.
 */
public final class GrsApi {
    private static Context appContext;

    private GrsApi() {
    }

    public static void grsSdkInit(Context context, GrsBaseInfo info) {
        appContext = context.getApplicationContext();
        Log.i("GrsApi", "grsSdkInit " + info);
    }

    public static String synGetGrsUrl(String serviceName, String key) {
        return appContext == null ? null
                : Settings.Global.getString(appContext.getContentResolver(), "grs_base_url");
    }
}
