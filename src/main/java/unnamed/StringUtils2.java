/*
 * Stateless static text helpers for an Android UI: format checks for phone numbers, ID numbers,
 * e-mail and web addresses; HTML tag stripping and escaping; keyword highlighting as font markup
 * or as color spans; and joining and trimming. The only shared state is one precompiled pattern,
 * and most methods compile their regex on each call. The highlight helpers read the current theme
 * color from skin preferences and fall back to a color resource when it is empty. Several HTML
 * helpers run text through escapeSpacesAndNewlines before Html.fromHtml so spaces and line breaks
 * survive rendering. The think and details helpers write and read the same details and summary
 * layout.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.webkit.URLUtil;
import android.widget.EditText;

import androidx.annotation.ColorRes;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class StringUtils2 {

    /**
     * Used by isValidIdCard, which also requires length 18: a leading digit 1-9, five digits, a
     * 19xx or 20xx year, month 01-12, day 01-31, three digits and a final digit, X or x.
     */
    private static final Pattern ID_CARD_PATTERN = Pattern.compile(
            "^([1-9])(\\d{5})(19|20)(\\d{2})(1[0-2]|0[1-9])(0[1-9]|[1-2][0-9]|3[0-1])(\\d{3})(\\d|X|x)?$"
    );

    /**
     * Matches from a < to the next >, with no check of what lies between; stripHtmlTags uses it.
     */
    public final static String HTML_TAG_REGEX = "<[^>]+>";

    /**
     * Allows zero digits, so with matches() the empty string passes, as isNumeric shows.
     */
    public static final String DIGITS_PATTERN = "[0-9]*";

    /**
     * Returns true at the first non-null element that differs from the decimal text of s; null
     * elements are ignored, so {null, "3"} with 3 gives false, and an empty array gives false.
     */
    public static boolean hasValueOtherThan(String[] array, int s) {
        String others = null;
        try {
            others = String.valueOf(s);
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        boolean foundOther = false;

        for (String item : array) {
            if (item != null && !item.equals(others)) {
                foundOther = true;
                break;
            }
        }

        return foundOther;
    }

    /**
     * 处理搜索高亮显示
     */
    public static CharSequence highlightHtml(Context context, CharSequence fullText, String matchText) {
        // Containment is tested on the raw HTML, but matching runs on the rendered text, and
        // matchText is quoted, so its metacharacters are matched literally. The cast
        // requires Html.fromHtml to return a SpannableStringBuilder.
        if (!TextUtils.isEmpty(fullText) && !TextUtils.isEmpty(matchText) && fullText.toString().contains(matchText)) {
            SpannableStringBuilder spannedText = (SpannableStringBuilder) Html.fromHtml(fullText.toString());
            if (spannedText == null) {
                return fullText;
            }
            Pattern p = Pattern.compile(Pattern.quote(matchText));
            Matcher m = p.matcher(spannedText);
            // 设置查询的关键字颜色
            int color = ThemeUtils.getThemeGroupColorInteger(context, "group-4");
            while (m.find()) {
                String matched = m.group();
                int start = m.start();
                int end = start + matched.length();
                spannedText.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannedText;
        } else {
            return fullText;
        }
    }

    /**
     * Wraps the first case-insensitive occurrence of target in a font tag in the theme color,
     * editing the caller's StringBuilder in place and returning its text; the wrapped text keeps
     * its original case. An empty target returns the text unchanged.
     */
    public static String highlightFirstMatch(Context mContent, StringBuilder text, String target) {
        if (TextUtils.isEmpty(target)) {
            return text.toString();
        } else {
            // An empty theme color falls back to the default theme color resource; the other
            // highlight helpers repeat this lookup.
            String color = MXThemeSkinPreferenceUtil.getCurrentThemeColor(mContent);
            if (TextUtils.isEmpty(color)) {
                color = ThemeUtils.getColorString(mContent, R.color.mx_default_theme_color);
            }
            String openTag = "<font color='" + color + "'>";
            String closeTag = "</font>";
            int index = indexOfIgnoreCase(text.toString(), target);
            if (index != -1) {
                text.insert(index, openTag);
                // The close tag goes after the open tag's inserted length plus the match: for
                // "Hello" with "ll", the open tag goes in at 2 and the close tag at 2 +
                // openTag.length() + 2.
                text.insert(index + openTag.length() + target.length(), closeTag);
            }
            return text.toString();
        }
    }

    /**
     * Each distinct match text is kept once, and the HashSet gives the list no fixed order.
     */
    private static List<String> findAllMatches(String regex, String content) {
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(content);
        Set<String> matchesSet = new HashSet<>();
        while (matcher.find()) {
            matchesSet.add(matcher.group());
        }
        return new ArrayList<>(matchesSet);
    }

    /**
     * Wraps each web address of the (already escaped) text in an HTML link, e.g.
     * "see www.a.com" gives "see <a href="www.a.com">www.a.com</a>".
     */
    public static String linkify(String text) {
        if (text == null) {
            return null;
        }
        java.util.regex.Matcher matcher = android.util.Patterns.WEB_URL.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String url = matcher.group();
            // quoteReplacement keeps any $ or backslash in the URL from being read as a group
            // reference or an escape by appendReplacement.
            matcher.appendReplacement(result, java.util.regex.Matcher.quoteReplacement("<a href=\"" + url + "\">" + url + "</a>"));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Whether the character before a typed "@" lets it start a mention: anything but an ASCII
     * letter or digit (so an address like a@b does not), or the "@" itself at the start.
     */
    public static boolean isMentionBoundary(String previous) {
        if (previous == null || previous.isEmpty()) {
            return true;
        }
        // Only the first character of previous is tested; the rest of the string is ignored.
        char ch = previous.charAt(0);
        return !(isAsciiLetter(ch) || (ch >= '0' && ch <= '9'));
    }

    public static boolean isAsciiLetter(char ch) {
        // True only for A-Z and a-z; other letters such as é give false.
        return Character.isLetter(ch) && ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'));
    }

    /**
     * isValidIdCard must pass first, so charAt up to index 17 is in range. The weighted sum of the
     * first 17 digits modulo 11 indexes checkCodes to give the expected last character.
     */
    public static boolean isIdCardChecksumValid(String idCard) {
        int[] factors = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] checkCodes = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

        if (!isValidIdCard(idCard)) {
            return false;
        }

        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * factors[i];
        }
        int modulo = sum % 11;
        char lastChar = idCard.charAt(17);
        // A lowercase x counts as X: when modulo is 2 the expected code is 'X', so a number ending
        // in X or x passes.
        return lastChar == 'x' ? 'X' == checkCodes[modulo] : lastChar == checkCodes[modulo];
    }

    /**
     * Looks for "?name=" and then "&name=", so a longer parameter name that contains paramName is
     * not taken for it; returns "" when neither is found. For "a?x=1&y=2" with "y", index is 5,
     * param becomes "y=2" and "2" is returned.
     */
    public static String getUrlParamValue(String appAddr, String paramName) {
        int index = appAddr.indexOf("?" + paramName + "=");
        if (index < 0) {
            index = appAddr.indexOf("&" + paramName + "=");
        }
        if (index < 0) {
            return "";
        }
        // index + 1 drops the leading ? or &, and the cut at the next & keeps only this parameter.
        String param = appAddr.substring(index + 1);
        int ampIndex = param.indexOf("&");
        if (ampIndex > 0) {
            param = param.substring(0, ampIndex);
        }
        int equalsIndex = param.indexOf("=");
        if (equalsIndex > 0) {
            return param.substring(equalsIndex + 1);
        }
        return "";
    }

    /**
     * First tries the anchor pattern, which needs a double-quoted href, at least one more
     * character before a >, and a closing </a>. Failing that, the whole string must have the shape
     * isWebAddress accepts. null gives false.
     */
    public static boolean hasLinkOrUrl(String html) {
        if (html == null) {
            return false;
        }
        String linkRegex = "<a(?:\\s+.+?)*?\\s+href=\"([^\"]*?)\".+>(.*?)</a>";
        Pattern p = Pattern.compile(linkRegex);
        Matcher m = p.matcher(html);
        if (m.find()) {
            return true;
        }
        if (isWebAddress(html)) {
            return true;
        }
        return false;
    }

    /**
     * Compares lower-cased copies. A null argument gives 0 rather than -1, so callers that test
     * for -1 must rule out null themselves, as highlightWithContext does.
     */
    protected static int indexOfIgnoreCase(String text, String target) {
        if (text != null && target != null) {
            return text.toLowerCase().indexOf(target.toLowerCase(), 0);
        }
        return 0;
    }

    /**
     * Accepts an optional 86 or +86 prefix, then 1, one of the listed second-and-third digit pairs
     * and eight more digits, so "+8613812345678" matches.
     */
    public static boolean isChinaMobileNumber(String str) {
        Pattern pattern = Pattern.compile("^((\\+{0,1}86){0,1})" +
                "1(3[0-9]|4[57]|5[0-35-9]|7[4-8]|8[0-9]|9[89])[0-9]{8}$");
        return pattern.matcher(str).matches();
    }

    /**
     * Needs one or more digits, so the empty string gives false, unlike isNumeric.
     */
    public static boolean isAllDigits(String str) {
        Pattern p = Pattern.compile("^\\d+$");
        Matcher m = p.matcher(str);
        return m.matches();
    }

    /**
     * matches() needs the whole key to fit either "^[a-zA-Z0-9]" or "_". The result is false only
     * for a key that is exactly one ASCII letter or digit, or exactly "_"; "ab" gives true.
     */
    public static boolean isSpecialCharStart(String key) {
        Pattern p = Pattern.compile("^[a-zA-Z0-9]|_");
        Matcher m = p.matcher(key);
        return !m.matches();
    }

    /**
     * && binds before ||: the result is true for a string that starts with www and ends with com,
     * or for any string URLUtil.isValidUrl accepts.
     */
    public static boolean isUrl(String url) {
        return url.startsWith("www") && url.endsWith("com") ||
                URLUtil.isValidUrl(url);
    }

    public static boolean isWebAddress(String fullUrl) {
        String regex = "^(?:http(s)?://)?(?:www\\.)?[a-zA-Z0-9\\-\\.]+\\.[a-zA-Z]{2,5}(?:[/:?][a-zA-Z0-9\\-\\._\\[\\]~!@#$%^&*+=/,]*)?$";
        Matcher m = Pattern.compile(regex).matcher(fullUrl);
        return m.find();
    }

    /**
     * Each char becomes a backslash-u escape with four lower-case hex digits, high byte then low
     * byte, each padded to two digits; 'A' gives u0041 after the backslash. A surrogate pair gives
     * two escapes, and null is treated as empty.
     */
    public static String toUnicodeEscaped(String s) {
        if (s == null)
            s = "";
        StringBuffer out = new StringBuffer(1000);
        out.setLength(0);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            out.append("\\u");
            String hex = Integer.toHexString(c >>> 8);
            if (hex.length() == 1) {
                out.append("0");
            }
            out.append(hex);
            hex = Integer.toHexString(c & 0xFF);
            if (hex.length() == 1) {
                out.append("0");
            }
            out.append(hex);
        }
        return new String(out);
    }

    /**
     * Only the first block is read: group 1 is the summary, and group 2 is everything from
     * </summary> to the next </details>, both trimmed. DOTALL lets them span lines, and null is
     * returned when no block is found.
     */
    public static String[] splitDetailsSummary(String input) {
        Pattern p = Pattern.compile("<summary>(.*?)</summary>(.*?)</details>", Pattern.DOTALL);
        Matcher m = p.matcher(input);
        if (m.find()) {
            return new String[]{m.group(1).trim(), m.group(2).trim()};
        } else {
            return null;
        }
    }

    public static String removeImgTags(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        if (!content.contains("<img")) {
            return content;
        }
        String patternStr = "<img[^>]*src\\s*=\\s*(.*?)[^>]*?>";
        Pattern p = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(content);
        // String.replace drops every identical copy of the found tag at once. The matcher keeps
        // scanning the original string, so later finds of an already removed tag change nothing.
        while (m.find()) {
            content = content.replace(m.group(), "");
        }
        return content;
    }

    /**
     * 去除所有非数字字符
     */
    public static String keepNumericChars(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        if (TextUtils.isDigitsOnly(content)) {
            return content;
        }
        // Dots are kept along with digits, so "¥1,234.50" gives "1234.50". Text that is all digits
        // skips the regex.
        return content.replaceAll("[^\\d.]", "");
    }

    /**
     * Text without a link is escaped first so Html.fromHtml keeps its spaces and line breaks; text
     * with a link is parsed as it is. Null or empty input becomes "" and renders as "".
     */
    public static String htmlToDisplayText(String html) {
        if (!hasLinkOrUrl(html)) {
            html = TextUtils.isEmpty(html) ? "" : escapeSpacesAndNewlines(html);
        }
        return Html.fromHtml(html).toString();
    }

    /**
     * Returns the upper-cased first character of the trimmed name when it is an ASCII letter
     * (codes 65-90 or 97-122), otherwise "#". " bob" gives "B", and a name starting with a digit
     * or a CJK character gives "#".
     */
    public static String getFirstLetterIndex(String name) {

        if (TextUtils.isEmpty(name) || name.trim().isEmpty()) {
            return "#";
        }
        String c = name.trim().substring(0, 1).trim();
        char[] firstWord = c.toCharArray();
        if ((firstWord[0] >= 65 && firstWord[0] <= 90)
                || ((firstWord[0] >= 97 && firstWord[0] <= 122))) {
            return Character.toString(firstWord[0]).toUpperCase();
        }
        return "#";
    }

    public static String extractHrefUrl(String fullUrl) {
        try {

            // Takes the text from six characters past href=, which skips href=", up to the first
            // "rel", then removes double quotes. Any exception, such as a missing "rel" giving an
            // end index of -1, is logged and null is returned.
            String url = fullUrl.substring(fullUrl.indexOf("href=") + 6, fullUrl.indexOf("rel"));
            url = url.replace("\"", "");
            return url;

        } catch (Exception e) {
            MXLog.log("mxdebug", "get full url error is {}", fullUrl);

        }
        return null;
    }

    public static String stripHtmlToText(String html) {
        if (html == null) {
            return "";
        }
        Pattern pattern = Pattern.compile("<.+?>", Pattern.DOTALL);
        Matcher matcher = pattern.matcher(html);
        StringBuffer sbr = new StringBuffer();
        if (matcher.find()) {
            sbr.append(matcher.replaceAll("")); // 过滤html标签
        } else {
            sbr.append(html);
        }

        // After tags are removed, escaping keeps spaces and line breaks through Html.fromHtml,
        // which still decodes entities. The length check keeps escapeSpacesAndNewlines, which
        // returns null for empty text, from feeding null to Html.fromHtml.
        return sbr.length() == 0 ? "" : Html.fromHtml(escapeSpacesAndNewlines(sbr.toString())).toString();
    }

    /**
     * Removes tags without decoding entities. Any exception, such as the one from null input, is
     * printed and "" is returned.
     */
    public static String htmlToText(String input) {
        String result = "";
        try {
            Matcher m_html;
            String regEx_html = "<[^>]+>";
            Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
            m_html = p_html.matcher(input);
            result = m_html.replaceAll("");
        } catch (Exception e) {
            System.err.println("Html2Text: " + e.getMessage());
        }
        return result;
    }

    public static boolean isValidIdCard(String idCard) {
        if (TextUtils.isEmpty(idCard) || idCard.length() != 18) {
            return false;
        }
        Matcher matcher = ID_CARD_PATTERN.matcher(idCard);
        boolean isValid = matcher.matches();
        if (isValid) {
            // Characters 6-9 hold the year, 10-11 the month and 12-13 the day, the groups the
            // pattern has already checked.
            int year = Integer.valueOf(idCard.substring(6, 10));
            int month = Integer.valueOf(idCard.substring(10, 12));
            int day = Integer.valueOf(idCard.substring(12, 14));
            // The fields must form a real date that is not after today: "19990230" fails because
            // getDaysInMonth(1999, 2) is 28.
            if (day > getDaysInMonth(year, month)) {
                return false;
            } else {
                Calendar cal = Calendar.getInstance();
                int nowYear = cal.get(Calendar.YEAR);
                int nowMonth = cal.get(Calendar.MONTH) + 1;
                int nowDay = cal.get(Calendar.DAY_OF_MONTH);
                if (year > nowYear) {
                    //date error
                    return false;
                } else if (year == nowYear && month > nowMonth) {
                    //date error
                    return false;
                } else if (year == nowYear && month == nowMonth && day > nowDay) {
                    //date error
                    return false;
                } else {
                    return true;
                }
            }

        } else {
            //card pattern error
            return false;
        }
    }

    /**
     * Tests one UTF-16 unit against U+4E00 to U+9FA5. Characters outside that range give false,
     * including CJK punctuation and ideographs stored as surrogate pairs.
     */
    public static boolean isChineseChar(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;// 根据字节码判断
    }

    /**
     * Scans char by char with isChineseChar; null gives false.
     */
    public static boolean containsChinese(String content) {
        if (content == null) {
            return false;
        }
        char ch[] = content.toCharArray();
        for (char c : ch) {
            if (isChineseChar(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Because DIGITS_PATTERN allows zero digits, "" gives true, unlike isAllDigits.
     */
    public static boolean isNumeric(String s) {
        Pattern pattern = Pattern.compile(DIGITS_PATTERN);
        Matcher matcher = pattern.matcher(s);
        if (matcher.matches())
            return true;
        else
            return false;
    }

    /**
     * 去除字符串中所有html标签
     */
    public static String stripHtmlTags(String input) {
        // Null or empty input throws NullPointerException instead of returning a value.
        if (TextUtils.isEmpty(input))
            throw new NullPointerException();
        return Pattern.compile(HTML_TAG_REGEX, Pattern.CASE_INSENSITIVE).matcher(input).replaceAll("");
    }

    public static boolean isValidEmail(String email) {
        String regex = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Uses Android's EMAIL_ADDRESS pattern rather than isValidEmail's, and also accepts anything
     * URLUtil.isValidUrl accepts.
     */
    public static boolean isEmailOrUrl(String input) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(input).matches() ||
                URLUtil.isValidUrl(input);
    }

    /**
     * Only the exact text <br/> is replaced; <br> and <br /> stay as they are.
     */
    public static String replaceBrWithNewline(String content) {
        if (!TextUtils.isEmpty(content)) {
            return content.replace("<br/>", "\n");
        } else {
            return content;
        }
    }

    /**
     * String.matches needs the whole subject to fit Android's PHONE or EMAIL_ADDRESS pattern;
     * empty gives false.
     */
    public static boolean isPhoneOrEmail(String subject) {
        return !subject.isEmpty() && (subject.matches(android.util.Patterns.PHONE.pattern()) || subject.matches(android.util.Patterns.EMAIL_ADDRESS.pattern()));
    }

    /**
     * 隐藏手机号码中间4位
     */
    public static String maskPhoneNumber(String phoneNumber) {
        // Every run of 11 digits keeps its first three and last four digits: "13812345678" gives
        // "138****5678".
        return phoneNumber.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    /**
     * Writes <br>, which replaceBrWithNewline does not turn back; carriage returns are left in
     * place.
     */
    public static String newlineToBr(String content) {
        if (!TextUtils.isEmpty(content)) {
            return content.replace("\n", "<br>");
        } else {
            return content;
        }
    }

    /**
     * An opening think tag, with any attributes and in any case, becomes a details block with the
     * summary "Thinking...", and each closing tag becomes </details>. This is the layout that
     * splitDetailsSummary and removeDetailsBlocks read.
     */
    public static String convertThinkToDetails(String input) {
        String processedThink = Pattern.compile("<think\\s*[^>]*>", Pattern.CASE_INSENSITIVE)
                .matcher(input)
                .replaceAll("<details><summary>Thinking...</summary>");
        processedThink = Pattern.compile("</think>", Pattern.CASE_INSENSITIVE)
                .matcher(processedThink)
                .replaceAll("</details>");
        return processedThink;
    }

    public static String removeDetailsBlocks(String input) {
        // DOTALL and the lazy .*? remove each block from its opening tag to the nearest
        // </details>, across lines.
        String regex = "<details[^>]*>.*?</details>";
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        Matcher matcher = pattern.matcher(input);
        return matcher.replaceAll("");
    }

    /**
     * Only \n becomes a comma, so "a\r\nb" gives "a\r,b"; null gives "".
     */
    public static String newlinesToCommas(String content) {
        if (content != null) {
            Pattern pattern = Pattern.compile("\n");
            Matcher matcher = pattern.matcher(content);
            return matcher.replaceAll(",");
        } else {
            return "";
        }
    }

    public static String trimTrailingBlankLines(String input) {
        if (input == null) return input;
        // Removes "\n\n" in pairs, so an odd count leaves one newline: "a\n\n\n" gives "a\n".
        while (input.endsWith("\n\n")) {
            input = input.substring(0, input.length() - 2); // 去除最后一个 "\n\n"
        }
        return input;
    }

    public static boolean isHtml(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // The < must be followed directly by a letter, / or !, so "<br>" and "<!-- x -->" count
        // but "a < b > c" does not.
        return Pattern.compile("<[a-zA-Z/!][^>]*>").matcher(content).find();
    }

    public static String normalizeText(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        // \r\n is replaced first; handling \r first would turn each \r\n into two newlines.
        return content.replace("\r\n", "\n").replace("\r", "\n");
    }

    public static String stripHttpPrefix(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        return content.replace("http://", "").replace("https://", "");
    }

    /**
     * month is 1-based and converted to Calendar's 0-based field. Setting day 1 first keeps a
     * current day such as 31 from spilling into the next month; roll(-1) from day 1 wraps to the
     * month's last day without changing the month, so (2000, 2) gives 29.
     */
    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static String trimBlankLinesBeforeDetails(String text) {
        // Only blank lines just before the last </details> are trimmed, in "\n\n" pairs as in
        // trimTrailingBlankLines.
        int index = text.lastIndexOf("</details>");
        if (index == -1) return text; // 没有找到 details 标签
        String before = text.substring(0, index);
        String after = text.substring(index);

        // 去除 before 字符串尾部空行
        while (before.endsWith("\n\n")) {
            before = before.substring(0, before.length() - 2); // 去除最后一个 "\n\n"
        }

        return before + after;
    }

    public static String escapeSpacesAndNewlines(String content) {
        // Returns null for null or empty input. Spaces become &nbsp; and line breaks become <br/>,
        // so Html.fromHtml keeps them.
        if (content == null || "".equals(content)) return null;
        String spaceTagReg = "&nbsp;";
        String newLineTagReg = "<br/>";
        // The lookahead skips a space when a > comes before any <, which means the space is inside
        // a tag; in "<a href='x'>a b</a>" only the space in "a b" changes.
        String spaceReg1 = "( )(?![^<]*>)";//带额外条件
        String newLineReg1 = "(\\r\\n)" + "|" + "\\n";//带额外条件
        List<String> spaceList = findAllMatches(spaceReg1, content);
        for (String match : spaceList) {
            content = content.replaceAll(spaceReg1, spaceTagReg);
        }
        List<String> newLineList = findAllMatches(newLineReg1, content);
        for (String match : newLineList) {
            content = content.replace(match, newLineTagReg);
        }
        return content;
    }

    /**
     * Drops only trailing spaces and \n, walking back from the end: "ab \n" gives "ab", and a
     * trailing tab or \r stops the walk.
     */
    public static String trimTrailingWhitespace(String string) {
        if (TextUtils.isEmpty(string)) {
            return string;
        }
        char[] chars = string.toCharArray();
        for (int i = chars.length - 1; i >= 0; i--) {
            char c = chars[i];
            if (c == '\n' || c == ' ') {
                string = string.substring(0, i);
            } else {
                break;
            }
        }
        return string;
    }

    // 计算匹配项的数量
    public static int countMatches(String input, String regex) {
        int count = 0;
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        // Each find() resumes after the previous match, so matches never overlap: "aaaa" with "aa"
        // counts 2.
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    // 计算第 n 个匹配项的开始位置
    public static int findNthMatchStart(String input, String regex, int n) {
        // n is 1-based: the loop stops on the nth find and start() reports that match. With fewer
        // than n matches the last find() fails, and start() then throws IllegalStateException.
        int count = 0;
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            count++;
            if (count == n) {
                break;
            }
        }
        return matcher.start();
    }

    /**
     * 高亮关键字，关键字前部缩略显示（...）
     */
    public static Spannable highlightKeywordWithEllipsis(Context mContext, CharSequence content, String target) {
        String color = MXThemeSkinPreferenceUtil.getCurrentThemeColor(mContext);
        if (TextUtils.isEmpty(color)) {
            color = ThemeUtils.getColorString(mContext, R.color.mx_default_theme_color);
        }
        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
        int mHighLightColor = Color.parseColor(color);

        // This search is case-sensitive, unlike indexOfIgnoreCase.
        int startIndex = content.toString().indexOf(target);
        // 查询的关键字
        if (startIndex != -1) {
            Spannable spanstr = null;
            int endIndex = 0;
            // With more than 7 characters before the keyword, only the 7 characters before it are
            // kept, behind "...", so the keyword moves to 3 + 7 = 10. A keyword at 12 cuts the
            // text from index 5.
            if (startIndex > 7) {
                endIndex = 7;
                int length = content.length();
                int mStartIndex = startIndex - endIndex;
                spanstr = SpannableString.valueOf("..." + content.subSequence(mStartIndex, length));
                startIndex = 10;
            } else {
                spanstr = SpannableString.valueOf(content);
            }
            // 设置查询的关键字颜色
            ForegroundColorSpan foreColor = new ForegroundColorSpan(mHighLightColor);
            spanstr.setSpan(foreColor, startIndex,
                    startIndex + target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return spanstr;
        } else {
            return SpannableString.valueOf(content);
        }

    }

    /**
     * Colors the whole text with colorRes, not only the links, but only when the parsed text holds
     * at least one URLSpan; with no link, the parsed text comes back uncolored. Empty input or a
     * null parse gives null, and the cast requires Html.fromHtml to return a
     * SpannableStringBuilder.
     */
    public static SpannableStringBuilder htmlToLinkColoredText(Context mContext, String url, @ColorRes int colorRes) {


        if (TextUtils.isEmpty(url)) {
            return null;
        }
        SpannableStringBuilder spannedText = (SpannableStringBuilder) Html.fromHtml(url);
        if (spannedText == null) {
            return null;
        }

        int length = spannedText.toString().length();
        URLSpan[] urlSpans = spannedText.getSpans(0, length, URLSpan.class);

        // 本文中没有url链接
        if (urlSpans == null || urlSpans.length == 0) {
            return spannedText;
        }

        URLSpan lastUrlSpan = urlSpans[0];
        String lastUrl = lastUrlSpan.getURL();

        // SPAN_INCLUSIVE_INCLUSIVE lets text later inserted at either end take the color as well.
        spannedText.setSpan(
                new ForegroundColorSpan(mContext.getResources().getColor(colorRes)),
                0,
                length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );
        return spannedText;
    }

    /**
     * Unlike highlightFirstMatch, matching here is case-sensitive, and the caller's StringBuilder
     * is only read.
     */
    public static String highlightAllOccurrences(Context mContext, StringBuilder text, String target) {
        String originText = text.toString();
        if (TextUtils.isEmpty(target)) {
            return originText;
        } else {

            String color = MXThemeSkinPreferenceUtil.getCurrentThemeColor(mContext);
            if (TextUtils.isEmpty(color)) {
                color = ThemeUtils.getColorString(mContext, R.color.mx_default_theme_color);
            }

            String openTag = "<font color='" + color + "'>";
            String closeTag = "</font>";

            // split matches target literally and keeps empty segments, so each occurrence lies
            // between two segments; the startsWith check adds the tag for a leading one. For
            // example, "abXcd" with "X" gives "ab<font ...>X</font>cd".
            String[] segments = originText.split(Pattern.quote(target), -1);
            if (segments == null || segments.length == 0) {
                return originText;
            } else {
                StringBuilder processedText = new StringBuilder();
                if (originText.startsWith(target)) {
                    processedText.append(openTag).append(target).append(closeTag);
                }

                for (int i = 0; i < segments.length; i++) {
                    String segment = segments[i];
                    if (!TextUtils.isEmpty(segment)) {
                        processedText.append(segment);
                    }
                    // The tag after segment i is written unless i is the last segment. For i = 0,
                    // an empty segment means the text began with target, which was tagged above.
                    // "XaX" gives segments "", "a" and "", which become a tag, "a" and a tag.
                    if (i < segments.length - 1 && (i > 0 || !TextUtils.isEmpty(segment))) {
                        processedText.append(openTag).append(target).append(closeTag);
                    }
                }

                return processedText.toString();
            }

        }
    }

    /**
     * 高亮关键字，关键字前超过7个字符时从关键字前第7个字符开始显示并以 ... 开头
     */
    public static String highlightWithContext(Context mContext, StringBuilder text, String target, int offset) {

        String color = MXThemeSkinPreferenceUtil.getCurrentThemeColor(mContext);
        if (TextUtils.isEmpty(color)) {
            color = ThemeUtils.getColorString(mContext, R.color.mx_default_theme_color);
        }
        String openTag = "<font color='" + color + "'>";
        String closeTag = "</font>";
        // This buffer starts with "..." and is returned only when the match starts after index 7.
        StringBuilder textWithContext = new StringBuilder();
        textWithContext.append("...");

        int index = indexOfIgnoreCase(text.toString(), target);
        // A null target makes indexOfIgnoreCase return 0, so this null check is what routes it to
        // the null result; no match also returns null.
        if (index != -1 && target != null) {
            // For a match past index 7, the text from 7 characters before it goes after "...", and
            // the match is found again in that buffer. Otherwise the tags go into the caller's own
            // StringBuilder, which is changed in place.
            if (index > 7) {
                textWithContext.append(text.substring(index - 7));
                index = indexOfIgnoreCase(textWithContext.toString(), target);
                textWithContext.insert(index, openTag);
                textWithContext.insert(index + openTag.length() + target.length(), closeTag);
                return textWithContext.toString();
            } else {
                text.insert(index, openTag);
                text.insert(index + openTag.length() + target.length(), closeTag);
                return text.toString();
            }

        } else {
            return null;
        }
    }


    /**
     *
     * Escape  and <, > and &amp; for use in HTML.
     * @param text content to quote
     * @return quoted string
     */
    public static String escapeHtml(CharSequence text) {
        StringBuilder out = new StringBuilder();
        appendEscapedHtml(out, text, 0, text.length());
        return out.toString();
    }


    /**
     * Append the specified text with HTML-escaping if required to the string builder.
     *
     * @param out output string builder
     * @param text dirty text to be cleaned
     * @param start start offset
     * @param end end offset
     */
    private static void appendEscapedHtml(StringBuilder out, CharSequence text,
                                          int start, int end) {
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '&') {
                out.append("&amp;");
            } else if (c >= 0xD800 && c <= 0xDFFF) { // if we reach a surrogate character
                if (c < 0xDC00 && i + 1 < end) { // if we reach a high surrogate
                    char d = text.charAt(i + 1);
                    if (d >= 0xDC00 && d <= 0xDFFF) { // if next is a low surrogate
                        i++;
                        // This is 0x10000 + ((c - 0xD800) << 10) + (d -
                        // 0xDC00). For example, D83D DE00 gives 0x1F600, written as "&#128512;".
                        int codePoint = 0x010000 + ((int) c - 0xD800 << 10) + ((int) d - 0xDC00);
                        out.append("&#").append(codePoint).append(";");
                    }
                }
            } else if (c > 0x7E || c < ' ') {
                out.append("&#").append((int) c).append(";");
            } else if (c == ' ') {
                // A run of n spaces becomes n - 1 &nbsp; plus one space, so HTML does not collapse
                // it; for example, "a   b" becomes "a&nbsp;&nbsp; b".
                while (i + 1 < end && text.charAt(i + 1) == ' ') {
                    out.append("&nbsp;");
                    i++;
                }
                out.append(' ');
            } else {
                out.append(c);
            }
        }
    }

    /**
     * 将字符串按GBK编码截取指定长度，超出时以 ... 结尾
     */
    public static String truncateGbk(String content, int maximumCharCount) {
        String tmp = "";
        // A GBK character takes one or two bytes, so the first maximumCharCount characters fit in
        // maximumCharCount * 2 bytes. With 5 extra bytes, a double-byte character cut at the end
        // of the copy always lies past the characters that are kept.
        int maximumByteCount = maximumCharCount * 2 + 5;
        try {
            int start = 0;
            byte[] buff = content.trim().getBytes("GBK");

            // Byte length is compared with the character limit: "abcd" with limit 3 has 4 bytes,
            // decodes back to "abcd" and gives "abc...". Shorter content is returned as given,
            // untrimmed, and an UnsupportedEncodingException leaves "".
            if (buff.length > maximumCharCount) {
                byte[] buf = new byte[Math.min(buff.length, maximumByteCount)];
                System.arraycopy(buff, 0, buf, 0, buf.length);
                tmp = new String(buf, "GBK");
                tmp = tmp.substring(start, Math.min(maximumCharCount, tmp.length())) + "...";
            } else {
                tmp = content;
            }
        } catch (UnsupportedEncodingException e) {
            MXLog.e("mx_app_warning", e);
        }
        return tmp;
    }

    /**
     * Puts delimiter only between elements, by counting i against size. Elements are appended
     * through String.valueOf, so null prints "null", and an empty collection gives "".
     */
    public static String joinCollection(String delimiter, Collection<?> collection) {
        StringBuilder builder = new StringBuilder();
        int i = 0, size = collection.size();
        for (Object element : collection) {
            builder.append(element);
            if (i != size - 1)
                builder.append(delimiter);
            i++;
        }
        return builder.toString();
    }


    /**
     * A null or empty list gives ""; items are separated by commas, with none after the last.
     */
    public static String joinWithComma(List list) {
        StringBuilder groupIds = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i < list.size() - 1) {
                    groupIds.append(list.get(i) + ",");
                } else {
                    groupIds.append(list.get(i));
                }
            }
        }
        return groupIds.toString();
    }

    /**
     * Same as joinWithComma, with a caller-chosen separator.
     */
    public static String joinWithSeparator(List list, String separator) {
        StringBuilder groupIds = new StringBuilder();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (i < list.size() - 1) {
                    groupIds.append(list.get(i) + separator);
                } else {
                    groupIds.append(list.get(i));
                }
            }
        }
        return groupIds.toString();
    }

    public static String joinJsonArray(JSONArray arr, String separator) throws JSONException {
        String result = "";
        // Items are joined with separator and the trailing separator is stripped; an empty array gives "".
        for (int i = 0; i < arr.length(); i++) {
            result += arr.getString(i) + separator;
        }
        if (!TextUtils.isEmpty(result) && result.endsWith(separator)) {
            result = result.substring(0, result.length() - separator.length());
        }
        return result;
    }

    /**
     * Copies into a new, modifiable ArrayList; a null array throws NullPointerException.
     */
    public static List<String> arrayToList(String[] arr) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        return list;
    }

    /**
     * Acts only when the text contains "@" and the mx_conversation_person_at_me string, and the
     * text before the cursor ends with that string. It then replaces the text from the last "@"
     * before the cursor up to the cursor with that string, and puts the cursor one character after
     * where that "@" stood.
     */
    public static void handleAtMention(Context context, EditText et) {
        int eSelectionStart = et.getSelectionStart();
        String editText = et.getText().toString();
        if (!TextUtils.isEmpty(editText) && editText.contains("@") && editText.contains(context.getString(R.string.mx_conversation_person_at_me))) {
            String content = editText.substring(0, eSelectionStart);
            int atIndex = content.lastIndexOf("@");
            if (!TextUtils.isEmpty(content) && content.contains("@") && content.endsWith(context.getString(R.string.mx_conversation_person_at_me))) {
                et.getText().delete(atIndex, eSelectionStart);
                editText = et.getText().toString();
                et.getText().insert(atIndex, context.getString(R.string.mx_conversation_person_at_me));
                et.setSelection(atIndex + 1);
            }
        }
    }
}
