package com.huawei.filemanager.desktopinstruction;

import java.util.HashMap;
import java.util.Map;

/**
 * Each dialog state carries a fixed int code. NO_DIALOG is declared last but uses 0, so the codes
 * do not follow ordinal().
 */
public enum DialogCase {
    /**
     * connecting
     */
    CONNECTING(1),
    /**
     * authcode pin
     */
    AUTHCODE_PIN(2),
    /**
     * authcode pwd
     */
    AUTHCODE_PWD(3),
    /**
     * wrong pin
     */
    CONNECT_FAIL_WRONG_PIN_CODE(4),
    /**
     * wrong pwd
     */
    CONNECT_FAIL_WRONG_PWD_CODE(5),
    /**
     * busy
     */
    CONNECT_FAIL_REMOTE_BUSY(6),
    /**
     * timeout
     */
    CONNECT_FAIL_TIMEOUT(7),
    /**
     * over three
     */
    CONNECT_FAIL_RETRY_OVER_THREE(8),
    /**
     * unknown
     */
    CONNECT_FAIL_UNKNOWN(9),
    /**
     * verify comp
     */
    CONNECT_VERIFY_COMP(10),
    /**
     * no dialog
     */
    NO_DIALOG(0);

    /**
     * Filled once when the class loads. Codes must stay distinct, because a duplicate code would
     * let the later constant overwrite the earlier one here.
     */
    private static final Map<Integer, DialogCase> typeLookup = new HashMap<>();

    static {
        for (DialogCase dialogCase : DialogCase.values()) {
            typeLookup.put(dialogCase.type, dialogCase);
        }
    }

    private final int type;

    DialogCase(int type) {
        this.type = type;
    }

    /**
     * Looks up the case for a type.
     *
     * @param type type
     * @return the matching DialogCase, or null if none matches
     */
    public static DialogCase fromType(int type) {
        // Unknown codes such as 11 or -1 give null, so callers must handle a missing case.
        return typeLookup.get(type);
    }

    /**
     * Returns the numeric type of this case.
     *
     * @return type
     */
    public final int getType() {
        return type;
    }
}
