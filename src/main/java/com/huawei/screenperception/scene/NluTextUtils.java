/*
 * Text helpers for matching commands: normalizing strings, measuring edit distance, and using
 * regexes to pull out digits, sequence numbers and phone numbers. Several steps chain together.
 * normalizeCallCommand adds alternative names and then calls normalizeSentence, which strips
 * characters outside an allowed set, lowercases, and runs TextSanitizer. extractNumbers and
 * extractSequenceNumbers also run TextSanitizer before they match. Matches are logged at debug
 * level through ScreenLogger, and the methods keep no state.
 */
package com.huawei.screenperception.scene;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class NluTextUtils {
    private static final String TAG = "NluUtils";

    /**
     * 计算两个字符串的编辑距离
     *
     * @param str1 字符串
     * @param str2 要比较的字符串
     * @return 编辑距离
     */
    public static int levenshteinDistance(String str1, String str2) {
        //计算两个字符串的长度。
        int len1 = str1.length();
        // Neither argument may be null. dif[i][j] holds the distance between the first i chars of
        // str1 and the first j chars of str2, so "kitten" against "sitting" ends with 3 in the
        // bottom-right cell. The table takes (len1+1)*(len2+1) ints.
        int len2 = str2.length();
        //建立二维数组，比字符长度大一个空间
        int[][] dif = new int[len1 + 1][len2 + 1];
        //赋初值
        for (int a = 0; a <= len1; a++) {
            // Turning a prefix of length a into the empty string costs a deletions, which seeds
            // the first column; the first row is seeded the same way.
            dif[a][0] = a
            ;
        }
        for (int a = 0; a <= len2; a++) {
            dif[0][a] = a;
        }
        //计算两个字符是否一样，计算左上的值
        int temp;
        for (int i = 1; i <= len1; i++) {
            for (int j = 1; j <= len2; j++) {
                // The diagonal step adds 0 for equal chars and 1 for a substitution, while the
                // left and upper steps each cost one insertion or deletion.
                if (str1.charAt(i - 1) == str2.charAt(j - 1)) {
                    temp = 0;
                } else {
                    temp = 1;
                }
                //取三个值中最小的
                dif[i][j] = min(dif[i - 1][j - 1] + temp, dif[i][j - 1] + 1,
                        dif[i - 1][j] + 1);
            }
        }
        //返回数组右下角的值，即为编辑距离
        return dif[len1][len2];
    }

    /**
     * 获取最小值
     *
     * @param one   数1
     * @param two   数2
     * @param three 数3
     * @return 最小值
     */
    private static int min(int one, int two, int three) {
        int min = one;
        if (two < min) {
            min = two;
        }
        if (three < min) {
            min = three;
        }
        return min;
    }

    public static String normalizeText(String input) {
        // Null and "" come back unchanged, so callers may get null.
        if (input == null || input.isEmpty()) {
            return input;
        }

        String output = removeWhitespaceAndPunctuation(input);
        // Locale.ROOT keeps the lowercasing the same on every device locale, for example leaving
        // Turkish dotted and dotless i rules out of it.
        output = output.toLowerCase(Locale.ROOT);

        return output;
    }

    public static boolean isEnglishLetters(String str) {
        // The pattern covers exactly one ASCII letter, so "a" gives true but "ab" and "" give
        // false. str must be non-null, and the pattern is compiled on each call.
        String regex = "[a-zA-Z]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    public static String normalizeSentence(String sentence) {
        // TextUtils.isEmpty covers both null and "", and either one is returned as is.
        if (TextUtils.isEmpty(sentence)) {
            return sentence;
        }

        // Stripping runs first, so TextSanitizer only ever sees lowercased text from the allowed
        // character set.
        String output = stripInvalidChars(sentence);
        output = output.toLowerCase(Locale.ROOT);
        output = TextSanitizer.sanitize(output);
        return output;
    }

    public static String normalizeCallCommand(String actionCommand) {
        if (TextUtils.isEmpty(actionCommand)) {
            return actionCommand;
        }
        // Only an exact match is expanded. The | joiner survives stripInvalidChars, so before
        // TextSanitizer the text is "畅连语音呼叫|畅连通话呼叫|畅连电话呼叫".
        if (TextUtils.equals(actionCommand, "畅连语音呼叫")) {
            // append alternative names of the same command
            actionCommand = actionCommand + "|畅连通话呼叫|畅连电话呼叫";
        }

        return normalizeSentence(actionCommand);
    }

    public static String stripInvalidChars(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }

        String output = input;
        // Keeps ASCII digits and letters, CJK characters from U+4E00 to U+9FA5, and . + * / ÷ × |.
        // Everything else, including spaces, is removed, so "Call 10086!" becomes "Call10086".
        output = output.replaceAll("[^0-9a-zA-Z\\u4e00-\\u9fa5\\.\\+\\*\\/\\÷\\×\\|]", "");

        return output;
    }

    public static String extractDigits(String content) {
        // Removes every non-digit, so "a1b2 3" gives "123"; content must be non-null.
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(content);
        return m.replaceAll("").trim();
    }

    /**
     * 使用正则表达式提取电话号码
     *
     * @param content 字符串
     * @return 电话号码列表
     */
    public static List<String> extractPhoneNumbers(String content) {
        // The greedy leading (.*) makes each find capture the rightmost 11-digit mobile number on
        // a line, and the trailing (.*) consumes the rest of that line, so at most one mobile
        // number per line is returned.
        String pattern1 = "(.*)(((13[0-9])|(14[579])|(15([0-3]|[5-9]))|(166)|"
                + "(17[0135-8])|(18[0-9])|(19[89]))\\d{8})(.*)";
        // Without MULTILINE, ^ and $ anchor to the whole content, so this only matches when the
        // entire input is one landline number such as "010-12345678" or "12345678-123".
        String pattern2 = "^((0\\d{2,3}-?)?\\d{7,8}(-\\d{2,5})?)$";
        List<String> phoneNumbers = new ArrayList<String>();
        Pattern p = Pattern.compile(pattern1);
        Matcher matcher = p.matcher(content);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // Group 2 is the bare 11-digit number, without the text around it.
            String phoneNumber = matcher.group(2);
            phoneNumbers.add(phoneNumber);
            ScreenLogger.debug(TAG, " extract cellphone: %s", phoneNumber);
        }
        p = Pattern.compile(pattern2);
        matcher = p.matcher(content);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String phoneNumber = matcher.group(1);
            phoneNumbers.add(phoneNumber);
            ScreenLogger.debug(TAG, " extract phone: %s", phoneNumber);
        }
        return phoneNumbers;
    }

    /**
     * 电话号码格式校验规则
     *
     * @param phoneNumber 电话号码
     * @return boolean
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            ScreenLogger.debug(TAG, "phoneNumber is null");
            return false;
        }
        // An 11-digit mobile number starting with 1 and one of the listed prefixes, for example
        // "13812345678".
        boolean phoneExist = phoneNumber.matches("1(3\\d|4[579]|5[0-35-9]|66|7[0135-8]|8[0-9]|9[89])\\d{8}");
        // A landline with an optional area code and 1 to 4 optional trailing digits, for example
        // "02188886666".
        boolean hasTelephone = phoneNumber.matches("(0\\d{2,3})?([2-8]\\d{6,7})(\\d{1,4})?");
        // 800 免费电话
        boolean hasService = phoneNumber.matches("(?:10)?800\\d{7}");
        // 160/168 开头的八位号码
        boolean hasIllegal = phoneNumber.matches("16[08]\\d{5}");
        // 400 电话
        boolean has9 = phoneNumber.matches("400\\d{7}");
        // 特殊短号 110 114 119 120 122 160
        boolean shortPhone = phoneNumber.matches("1(?:1[049]|2[02]|60)");
        // 100xx、121xx、123xx、95xxx 类服务号码
        boolean poor = phoneNumber.matches("1(00\\d{2}|2[13]\\d{2})|95\\d{3,4}");
        // True when any of the seven shapes matches. Each matches() must cover the whole string,
        // so "tel 110" gives false while "110" gives true.
        return phoneExist || hasTelephone || hasService || hasIllegal || has9 || shortPhone || poor;
    }

    /**
     * 匹配第xxx
     *
     * @param content 字符串
     * @return number
     */
    public static List<String> extractSequenceNumbers(String content) {
        // Captures the digits after 第, so "第3个和第12个" yields ["3", "12"]. Matching runs on the
        // sanitized text, not on content itself.
        String pattern = "第([\\d]+)";
        List<String> numbers = new ArrayList<String>();
        String newNum = TextSanitizer.sanitize(content);
        Pattern p = Pattern.compile(pattern);
        Matcher matcher = p.matcher(newNum);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String number = matcher.group(1);
            numbers.add(number);
            ScreenLogger.debug(TAG, " extract sequence: %s", number);
        }
        return numbers;
    }

    /**
     * 匹配数字字符串
     *
     * @param str 字符串
     * @return list
     */
    public static List<String> extractNumbers(String str) {
        // Each maximal run of digits is one entry, so "a12b3" gives ["12", "3"], matched after
        // TextSanitizer.
        String pattern = "([\\d]+)";
        List<String> numbers = new ArrayList<String>();
        String newNum = TextSanitizer.sanitize(str);
        Pattern p = Pattern.compile(pattern);
        Matcher matcher = p.matcher(newNum);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String number = matcher.group(1);
            numbers.add(number);
            ScreenLogger.debug(TAG, " extract number: %s", number);
        }
        return numbers;
    }

    /**
     * 判断是否是整数
     *
     * @param value 字符串
     * @return true/false
     */
    public static boolean isInteger(String value) {
        // An optional sign followed by zero or more digits, so "", "+", "-" and "007" all return
        // true; value must be non-null.
        String patternStr = "^[-\\+]?[\\d]*$";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher isNum = pattern.matcher(value);
        return isNum.matches();
    }

    public static String removeWhitespaceAndPunctuation(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }

        // The "\s*" pass deletes every run of whitespace. The lookahead in the second pass skips
        // colons while \p{P} removes other Unicode punctuation, so "a, b: c!" becomes "ab:c".
        String output = input;
        // remove whitespace
        output = output.replaceAll("\\s*", "");
        // remove punctuation excluding colon
        output = output.replaceAll("(?!:)\\p{P}", "");

        return output;
    }

    public static boolean containsAnyWord(String rawMsg, List<String> words) {
        // Both sides get the same lowercasing and cleanup, and containment is tested both ways, so
        // the message "wifi" matches the word "Wi-Fi settings". A word or message that cleans down
        // to "" matches everything. rawMsg and every word must be non-null.
        String content = NluTextUtils.removeWhitespaceAndPunctuation(rawMsg.toLowerCase(Locale.ROOT));

        for (String word : words) {
            String filteredWord = NluTextUtils.removeWhitespaceAndPunctuation(word.toLowerCase(Locale.ROOT));
            if (content.contains(filteredWord) || filteredWord.contains(content)) {
                ScreenLogger.debug(TAG, " find  contained word: %s, and text is :%s", filteredWord, content);
                return true;
            }
        }

        return false;
    }

    public static JSONArray toJsonArray(List<String> words) {
        JSONArray jsonArray = new JSONArray();
        // A null or empty list gives an empty array rather than null.
        if (words != null && words.size() > 0) {
            for (String word : words) {
                jsonArray.put(word);
            }
        }
        return jsonArray;
    }
}
