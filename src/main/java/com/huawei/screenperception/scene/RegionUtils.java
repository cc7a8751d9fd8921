/*
 * Tests whether the text has 省 or 市 and later ends with 市, 区, 县 or 旗, as in "浙江省杭州市"; region must
 * be non-null.
 */
package com.huawei.screenperception.scene;

import java.util.regex.Pattern;

public class RegionUtils {
    private static final Pattern REGION_PATTERN = Pattern.compile(".*(省|市).*(市|区|县|旗)");

    private RegionUtils() {

    }

    public static boolean matchesRegion(String region) {
        return REGION_PATTERN.matcher(region).matches();
    }
}
