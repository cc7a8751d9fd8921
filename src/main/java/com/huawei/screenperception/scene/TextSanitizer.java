package com.huawei.screenperception.scene;

import java.text.Normalizer;

/**
 * Brings text to one form before it is matched or typed: full-width digits, letters and signs
 * become their ASCII forms, so "第３" matches "第(\d+)".
 */
public class TextSanitizer {
    private TextSanitizer() {
    }

    public static String sanitize(String text) {
        return text == null ? null : Normalizer.normalize(text, Normalizer.Form.NFKC);
    }
}
