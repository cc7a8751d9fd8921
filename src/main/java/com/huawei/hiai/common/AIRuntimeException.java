/*
 * Unchecked exception for AI runtime errors, built with no message, with a detail string, or with
 * an error code appended to a fixed message.
 */
package com.huawei.hiai.common;

public class AIRuntimeException extends RuntimeException {
    public AIRuntimeException() {
    }

    public AIRuntimeException(int errorCode) {
        super("got ai rumtime exception,errorCode = " + errorCode);
    }

    public AIRuntimeException(String detail) {
        super(detail);
    }
}
