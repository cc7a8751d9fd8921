/*
 * Static helpers for strings made of one- or two-digit numbers and for packing small integers into
 * decimal fields. buildCodes expands a base code over ranges of offsets, and resolveFollowing
 * returns the last number of such a string when it leads. The pack methods and hundreds combine or
 * split values by powers of 100. All are stateless.
 */
package com.huawei.screenperception.scene;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class MbUtils {
    private static final String tag = "MB-UT";

    private MbUtils() {
    }

    /**
     * Integer division drops the last two decimal digits, e.g. 1234 gives 12, recovering the outer
     * field of packPair.
     */
    public static int hundreds(int i) {
        return i / 100;
    }

    /**
     * Parses baseCodes one or two characters at a time, then for every offset in every inclusive
     * [start, end] row of rangeCodes adds it to each number and concatenates the results,
     * zero-padding values below 10. Example: "0512", two-byte, range {1, 2} gives codes [5, 12]
     * and results "0613" and "0714". A row with start above end adds nothing.
     */
    public static List<String> buildCodes(String baseCodes, int[][] rangeCodes, boolean isTwoByte) {
        if (baseCodes == null) {
            return Collections.emptyList();
        }

        final int len = baseCodes.length();
        if (len == 0) {
            return Collections.emptyList();
        }
        if (rangeCodes.length == 0) {
            return Collections.emptyList();
        }
        if (isTwoByte && len % 2 != 0) {
            return Collections.emptyList();
        }

        final int codeLen;
        if (isTwoByte) {
            codeLen = len / 2;
        } else {
            codeLen = len;
        }
        final var codes = new int[codeLen];

        final int step;
        if (isTwoByte) {
            step = 2;
        } else {
            step = 1;
        }
        for (int i = 0; i < len; i += step) {
            try {
                // One bad chunk discards the whole input rather than producing codes with gaps.
                codes[i / step] = Integer.parseInt(baseCodes.substring(i, i + step));
            } catch (NumberFormatException e) {
                ScreenLogger.warn(tag, "get base number format exception");
                return Collections.emptyList();
            }
        }

        final var result = new ArrayList<String>();
        for (int j = 0; j < rangeCodes.length; j++) {
            final int start = rangeCodes[j][0];
            final int end = rangeCodes[j][1];
            for (int delta = start; delta <= end; delta++) {
                final var temp = new StringBuilder();
                for (int k = 0; k < codeLen; k++) {
                    final var middle = codes[k] + delta;
                    if (middle < 10) {
                        temp.append(0);
                    }
                    temp.append(middle);
                }
                result.add(temp.toString());
            }
        }

        return result;
    }

    /**
     * Splits the string into two-digit numbers and returns the last one, zero-padded, only when it
     * is at least every earlier number and not equal to all of them. Example: "030507" gives "07";
     * "0505", "0703" and a single number give empty, since with no earlier numbers equal already
     * matches zero.
     */
    public static Optional<String> resolveFollowing(String instruction) {
        if (TextUtils.isEmpty(instruction) || instruction.length() % 2 != 0) {
            return Optional.empty();
        }
        final var deps = new ArrayList<Integer>();
        for (int i = 0; i < instruction.length(); i += 2) {
            try {
                // Unparsable pairs are only logged, so the comparison uses the pairs that did
                // parse.
                deps.add(Integer.parseInt(instruction.substring(i, i + 2)));
            } catch (NumberFormatException e) {
                ScreenLogger.warn(tag, "get follow number format exception");
            }
        }

        if (deps.size() == 0) {
            ScreenLogger.warn(tag, "deps size is zero");
            return Optional.empty();
        }

        final int last = deps.get(deps.size() - 1);
        int bigger = 0;
        int equal = 0;
        for (int i = 0; i < deps.size() - 1; i++) {
            if (last >= deps.get(i)) {
                bigger++;
            }
            if (last == deps.get(i)) {
                equal++;
            }
        }

        if (equal == deps.size() - 1) {
            return Optional.empty();
        } else if (bigger == deps.size() - 1) {
            if (last < 10) {
                return Optional.of("0" + last);
            } else {
                return Optional.of("" + last);
            }
        } else {
            return Optional.empty();
        }
    }

    public static int packPair(int i, int j) {
        return i * 100 + j;
    }

    /**
     * i goes to the ten-thousands field, j to the hundreds and k to the units, e.g. (1, 2, 3)
     * gives 10203; j and k must stay below 100 to keep their fields apart.
     */
    public static int packTriple(int i, int j, int k) {
        return j * 100 + i * 10000 + k;
    }

    public static int packId(int i, int j) {
        return i * 100 + j;
    }

}
