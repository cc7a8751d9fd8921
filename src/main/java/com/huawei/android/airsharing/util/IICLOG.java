/*
 * Gates android.util.Log output behind per-level switches held by a lazily created shared
 * instance. The constructor sets the switches once, turning debug on when UtilMethod.isBetaUser()
 * returns true. Two static flags open extra paths in d and dp: a system property read at class
 * load and a remote-diagnosis flag set at runtime. i always logs.
 */
package com.huawei.android.airsharing.util;

import android.util.Log;

import com.huawei.android.airsharing.reflect.ReflectSystemProperties;

public class IICLOG {
    /**
     * Read once when the class loads, so later changes to the property are not picked up by this
     * class.
     */
    public static final boolean IS_DEBUG_HISIGH_PERFORMANCE = ReflectSystemProperties.getProperties("debug.hisight.performance", false);
    public static final String CAST_PLUS_DFX = "Cast plus DFX";

    private static IICLOG mStInstance = null;
    /**
     * Static, so enabling it affects every caller at once rather than a single instance.
     */
    private static boolean mIsEnableRemoteDiagnosis = false;

    private boolean mIsVerboseSwitch;
    private boolean mIsDebugSwitch;
    private boolean mIsWarningSwitch;
    private boolean mIsErrorSwitch;

    public IICLOG(){
        mIsVerboseSwitch = false;
        mIsDebugSwitch = false;
        mIsWarningSwitch = true;
        mIsErrorSwitch = true;

        if (UtilMethod.isBetaUser()) {
            mIsVerboseSwitch = false;
            mIsDebugSwitch = true;
            mIsWarningSwitch = true;
            mIsErrorSwitch = true;
        }
    }

    public static void enableRemoteDiagnosis(boolean isEnable) {
        mIsEnableRemoteDiagnosis = isEnable;
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized IICLOG getInstance(){
        if(mStInstance == null){
            mStInstance = new IICLOG();
        }
        return mStInstance;
    }

    public void d(String tag, String msg) {
        // Any one of the three flags is enough, and the message goes out at info level rather than
        // debug.
        if (mIsDebugSwitch || IS_DEBUG_HISIGH_PERFORMANCE || mIsEnableRemoteDiagnosis) {
            Log.i(tag, msg);
        }
    }

    public void debug(String tag, String msg) {
        if(mIsDebugSwitch){
            Log.d(tag, msg);
        }
    }

    public void dp(String tag, String msg) {
        if (IS_DEBUG_HISIGH_PERFORMANCE || mIsEnableRemoteDiagnosis) {
            Log.d(tag, msg);
        }
    }

    public void e(String tag, String msg) {
        if(mIsErrorSwitch){
            Log.e(tag, msg);
        }
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void v(String tag, String msg) {
        if(mIsVerboseSwitch){
            Log.v(tag, msg);
        }
    }

    public void w(String tag, String msg) {
        if(mIsWarningSwitch){
            Log.w(tag, msg);
        }
    }
}
