package com.huawei.android.os;

import android.os.UserHandle;

/**
 * Stand-in for the vendor UserHandleEx, on the platform's hidden UserHandle constants.
 */
public final class UserHandleEx {
    public static final UserHandle ALL = UserHandle.ALL;

    private UserHandleEx() {
    }
}
