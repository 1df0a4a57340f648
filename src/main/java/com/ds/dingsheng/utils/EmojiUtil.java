/*
 * Escapes characters outside the Basic Multilingual Plane as percent-encoded UTF-8 inside double
 * brackets, and turns such bracketed runs back into text. emojiRecovery undoes emojiConvert
 * because URLEncoder writes uppercase hex, which is the only form ESCAPED accepts.
 */
package com.ds.dingsheng.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：4字节字符(emoji)发送前转成 [[%F0%9F%98%80]]，显示前再还原
 */
public class EmojiUtil {
    /**
     * Code points from U+10000 upward are the ones stored as surrogate pairs and take four bytes
     * in UTF-8.
     */
    private static final Pattern EMOJI = Pattern.compile("[\\x{10000}-\\x{10FFFF}]");
    private static final Pattern ESCAPED = Pattern.compile("\\[\\[((?:%[0-9A-F]{2})+)]]");

    public static String emojiConvert(String str) throws UnsupportedEncodingException {
        Matcher matcher = EMOJI.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // quoteReplacement keeps any $ or backslash in the replacement from being read as a
            // group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement("[[" + URLEncoder.encode(matcher.group(), "UTF-8") + "]]"));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static String emojiRecovery(String str) throws UnsupportedEncodingException {
        Matcher matcher = ESCAPED.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // Any bracketed run of %XX pairs is decoded, including one typed in by a user rather
            // than made by emojiConvert.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(URLDecoder.decode(matcher.group(1), "UTF-8")));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }
}
