/*
 * Scores how closely one char array matches another using Levenshtein edit distance. editDistance
 * fills a full dynamic-programming table. calcSimilarity calls it once when the second array is no
 * longer than the first; otherwise it calls it once per equal-length window of the second array.
 * It then turns the smallest distance into a weighted ratio.
 */
package com.huawei.screenperception.scene;

import java.lang.reflect.Array;

public class FuzzyMatcher {
    private static final String TAG = "FuzzyMatching";

    public static int editDistance(char[] str1, char[] str2) {
        // An empty side costs one insertion per character of the other side, so the longer length
        // is the distance.
        if (str1.length == 0 || str2.length == 0) {
            return str1.length <= str2.length ? str2.length : str1.length;
        }
        int l1 = str1.length;
        int l2 = str2.length;
        int[][] dp = (int[][]) Array.newInstance(Integer.TYPE, new int[]{l1 + 1, l2 + 1});
        // No distance can exceed the longer length, so this value seeds each cell before the
        // delete, insert, match and substitute steps lower it; for example, "abc" to "abd" ends at
        // 1.
        int maxValue = Math.max(l1, l2);
        for (int i = 0; i < l1 + 1; i++) {
            for (int j = 0; j < l2 + 1; j++) {
                if (i == 0 && j == 0) {
                    dp[i][j] = 0;
                } else {
                    dp[i][j] = maxValue;
                    if (i > 0 && dp[i][j] > dp[i - 1][j] + 1) {
                        dp[i][j] = dp[i - 1][j] + 1;
                    }
                    if (j > 0 && dp[i][j] > dp[i][j - 1] + 1) {
                        dp[i][j] = dp[i][j - 1] + 1;
                    }
                    if (i > 0 && j > 0 && str1[i - 1] == str2[j - 1] && dp[i][j] > dp[i - 1][j - 1]) {
                        dp[i][j] = dp[i - 1][j - 1];
                    }
                    if (i > 0 && j > 0 && dp[i][j] > dp[i - 1][j - 1] + 1) {
                        dp[i][j] = dp[i - 1][j - 1] + 1;
                    }
                }
            }
        }
        return dp[l1][l2];
    }

    public static double calcSimilarity(char[] str1, char[] str2, double weight) {
        int l1 = str1.length;
        int l2 = str2.length;
        // This sentinel is above any window's distance, which is at most l1, so the first window
        // always replaces it.
        int min = l2 + 1;
        if (l2 <= l1) {
            min = editDistance(str1, str2);
        } else {
            char[] tmpStr2 = new char[str1.length];
            // Slides a window of length l1 over str2: "ab" against "xaby" tries "xa", "ab" and
            // "by", and keeps 0.
            for (int i = 0; i + l1 <= l2; i += 1) {
                System.arraycopy(str2, i, tmpStr2, 0, l1);
                int nowDistance = editDistance(str1, tmpStr2);
                if (min > nowDistance) {
                    min = nowDistance;
                }
            }
        }
        if (l1 == 0) {
            return 0.0d;
        }
        double ratio = ((double) (l1 - min)) / l1 * weight;
        // An exact match of equal length with a weight near 1 gets a bonus of 1, which lifts it
        // above any partial match.
        if (min == 0 && str1.length == str2.length && weight > 0.99d) {
            ratio += 1.0d;
        }
        ScreenLogger.debug(TAG, " calcRatio: nowRatio: %f", Double.valueOf(ratio));
        return ratio;
    }
}
