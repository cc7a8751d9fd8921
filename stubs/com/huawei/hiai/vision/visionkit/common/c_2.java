package com.huawei.hiai.vision.visionkit.common;

import android.os.Bundle;

/**
 * Stand-in for the HiAI vision SDK's (obfuscated) base of detector options: the options go to the
 * engine as a Bundle that subclasses fill.
 */
public class c_2 {
    public c_2(a<?> builder) {
    }

    public Bundle a() {
        return new Bundle();
    }

    /**
     * Options builder; field {@code a} is the detect mode.
     */
    public static class a<T extends a<T>> {
        protected int a;

        @SuppressWarnings("unchecked")
        public T setDetectMode(int mode) {
            this.a = mode;
            return (T) this;
        }
    }
}
