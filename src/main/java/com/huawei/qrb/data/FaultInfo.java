package com.huawei.qrb.data;

import java.io.Serializable;

/**
 * The fault a report is filed under. Travels in the survey intent, hence Serializable.
 */
public class FaultInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String faultTreeName;

    private final String userOptionInfo;

    /**
     * Constructor
     *
     * @param faultTreeName  fault tree node, e.g. "9001_1008#fault_product_34"
     * @param userOptionInfo description of the fault sent with the user's answers
     */
    public FaultInfo(String faultTreeName, String userOptionInfo) {
        this.faultTreeName = faultTreeName;
        this.userOptionInfo = userOptionInfo;
    }

    /**
     * No log is attached to a fault built from its name and text, so none is sent.
     */
    public int getLogId() {
        return 0;
    }

    public String getFaultTreeName() {
        return faultTreeName;
    }

    public String getUserOptionInfo() {
        return userOptionInfo;
    }
}
