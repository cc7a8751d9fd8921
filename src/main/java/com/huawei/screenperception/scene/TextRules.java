/*
 * Text predicates and trimming helpers: whole-text regex checks, list-based prefix, suffix,
 * equality and substring tests, and two cutters that return the tail of a string after a delimiter
 * or marker. The cutters share isBalanced to refuse tails whose parentheses do not pair up. Every
 * list test returns false for a null list or a null or empty input.
 */
package com.huawei.screenperception.scene;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Pattern;

public class TextRules {
    /**
     * Keys are the single-bit values 1 to 16, each mapped to one pattern in the static block.
     */
    public static final Map<Integer, Pattern> patternsByFlag = new HashMap<>(3);
    /**
     * Used with matches(), so the pattern must span the whole text; since . stops at line
     * terminators, text with a line break such as "a\n1" gives false.
     */
    private static final Pattern digitPattern = Pattern.compile(".*\\d+.*");
    private static final Pattern letterPattern = Pattern.compile(".*[a-zA-Z].*");
    private static final Pattern newlinePattern = Pattern.compile("\\n");
    /**
     * An area prefix of 0 plus two or three digits, or 00 plus three digits, then a dash and seven
     * or eight digits.
     */
    private static final Pattern phonePattern = Pattern.compile("(0\\d{2,3}|00\\d{3})-\\d{7,8}");
    private static final Pattern mobilePattern = Pattern.compile("1[0-9]{10}");
    /**
     * A four-digit year starting with 1 or 2, month 01 to 12 and day 01 to 31, joined by dots or
     * dashes in any mix, then anything; the day is not checked against the month.
     */
    private static final Pattern datePattern = Pattern
            .compile("[1-2]\\d{3}(\\.|-)(0[1-9]|1[0-2])(\\.|-)(0[1-9]|[1-2][0-9]|3[0-1]).*");
    private static final Pattern timePeriodPattern = Pattern.compile(".*(上午|中午|下午|晚上)(\\d{1,2}:\\d{1,2})");
    /**
     * H:M:S or H:M with one or two digits per field; values are not range-checked.
     */
    private static final Pattern clockPattern = Pattern.compile("\\d{1,2}:\\d{1,2}:\\d{1,2}|\\d{1,2}:\\d{1,2}");

    /**
     * Maps each closing parenthesis, ASCII and full-width, to its opener; openBrackets is built
     * from the values, so it must follow these puts.
     */
    private static final Map<Character, Character> bracketPairs = new HashMap<>(2);
    private static final Set<Character> openBrackets;
    static {
        bracketPairs.put(')', '(');
        bracketPairs.put('）', '（');
        openBrackets = new HashSet<>(bracketPairs.values());

        patternsByFlag.put(1, phonePattern);
        patternsByFlag.put(2, mobilePattern);
        patternsByFlag.put(4, datePattern);
        patternsByFlag.put(8, timePeriodPattern);
        patternsByFlag.put(16, clockPattern);
    }

    public static final int modeCode = 2;

    private TextRules() {

    }

    public static boolean hasDigit(String text) {
        return digitPattern.matcher(text).matches();
    }

    public static boolean hasLetter(String text) {
        return letterPattern.matcher(text).matches();
    }

    public static String stripNewlines(String content) {
        if (content != null) {
            return newlinePattern.matcher(content).replaceAll("");
        }
        return "";
    }

    /**
     * Pushes openers and pops on closers, ignoring all other characters; fails on a closer without
     * opener, a mismatch such as "(a）", or openers left over.
     */
    private static boolean isBalanced(String content) {
        final Stack<Character> stack = new Stack<>();
        for (char character : content.toCharArray()) {
            if (openBrackets.contains(character)) {
                stack.push(character);
            } else if (bracketPairs.containsKey(character)) {
                if (stack.isEmpty() || !stack.pop().equals(bracketPairs.get(character))) {
                    return false;
                }
            }
        }
        return stack.isEmpty();
    }

    public static boolean endsWithAny(List<String> list, String input) {
        if (list == null || TextUtils.isEmpty(input)) {
            return false;
        }

        for (String item : list) {
            if (input.endsWith(item)) {
                return true;
            }
        }

        return false;
    }

    public static boolean equalsAny(List<String> list, String input) {
        if (list == null || TextUtils.isEmpty(input)) {
            return false;
        }

        for (String item : list) {
            if (input.equals(item)) {
                return true;
            }
        }

        return false;
    }

    public static boolean matchesPattern(Pattern pattern, String input) {
        return pattern.matcher(input).matches();
    }

    /**
     * An empty list gives true, but a null list or empty input gives false, not true.
     */
    public static boolean containsNone(List<String> list, String input) {
        if (list == null || TextUtils.isEmpty(input)) {
            return false;
        }

        for (String item : list) {
            if (input.contains(item)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the text after the last delimiter only when it occurs exactly repeats times, not at
     * index 0 nor as the final character, the text between the last two occurrences is balanced,
     * and the tail has at least three characters; otherwise input comes back unchanged. Example:
     * "ab:cd:efgh", ":", 2 gives positions [2, 5], checks "cd", returns "efgh".
     */
    public static String cutAfterRepeats(String input, String delimiter, int repeats) {
        if (input == null || delimiter == null) {
            return input;
        }

        if (!input.contains(delimiter)) {
            return input;
        }

        // Below two there is no second-to-last occurrence for the balance check.
        if (repeats < 2) {
            return input;
        }

        final var positions = new ArrayList<Integer>();
        int index = 0;
        while (index >= 0) {
            index = input.indexOf(delimiter, index);
            if (index >= 0) {
                positions.add(index);
                // Stepping by one instead of the delimiter length counts overlapping occurrences,
                // e.g. "aa" twice in "aaa".
                index++;
            }
        }

        if (positions.size() != repeats
                || positions.get(0) == 0
                || positions.get(positions.size() - 1) == input.length() - 1) {
            return input;
        }

        // Overlapping occurrences leave no range between them.
        final var balanceCheckRange = input.substring(Math.min(positions.get(positions.size() - 2)
                + delimiter.length(), positions.get(positions.size() - 1)), positions.get(positions.size() - 1));
        if (!isBalanced(balanceCheckRange)) {
            return input;
        }

        final var result = input.substring(positions.get(positions.size() - 1) + delimiter.length());
        if (result.length() < 3) {
            return input;
        }

        return result;
    }

    public static boolean startsWithAny(List<String> list, String input) {
        if (list == null || TextUtils.isEmpty(input)) {
            return false;
        }

        for (String item : list) {
            if (input.startsWith(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the text after end only when start and end each occur exactly once, start is not at
     * index 0 and precedes end, end is not the final character, and the tail is balanced; text
     * before and between the markers is dropped. Example: "x[y]z(w)" with "[" and "]" gives
     * "z(w)".
     */
    public static String cutBetween(String input, String start, String end) {
        if (input == null || start == null || end == null) {
            return input;
        }

        if (!input.contains(start) || !input.contains(end)) {
            return input;
        }

        final var startPositions = new ArrayList<Integer>();
        int startIndex = 0;
        while (startIndex >= 0) {
            startIndex = input.indexOf(start, startIndex);
            if (startIndex >= 0) {
                startPositions.add(startIndex);
                startIndex++;
            }
        }

        if (startPositions.size() != 1) {
            return input;
        }

        final var endPositions = new ArrayList<Integer>();
        int endIndex = 0;
        while (endIndex >= 0) {
            endIndex = input.indexOf(end, endIndex);
            if (endIndex >= 0) {
                endPositions.add(endIndex);
                endIndex++;
            }
        }
        if (endPositions.size() != 1) {
            return input;
        }

        final int startPos = startPositions.get(0);
        final int endPos = endPositions.get(0);
        if (startPos == 0
                || startPos >= endPos
                || endPos == input.length() - 1) {
            return input;
        }

        // Only the tail is balance-checked; parentheses between the markers are not.
        final var result = input.substring(endPos + end.length());
        if (!isBalanced(result)) {
            return input;
        }
        return result;
    }

    public static boolean containsAny(List<String> list, String input) {
        if (list == null || TextUtils.isEmpty(input)) {
            return false;
        }

        for (var item : list) {
            if (input.contains(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The end may lie inside the matched prefix: input "ab" with start "ab" and end "b" gives
     * true.
     */
    public static boolean startsWithAndContains(List<String> starts, List<String> ends, String input) {
        if (starts == null || ends == null || TextUtils.isEmpty(input)) {
            return false;
        }

        for (String start : starts) {
            for (String end : ends) {
                // indexOf finds the first occurrence, so an end that also appears at index 0
                // fails even if it recurs later.
                if (input.startsWith(start) && input.indexOf(end) > 0) {
                    return true;
                }
            }
        }

        return false;
    }
}
