/*
 * Splits an HTML string into an ordered list where each matching img or iframe tag is its own
 * element and the text between tags forms the other elements. Also pulls the src value out of a
 * single tag.
 */
package com.ds.dingsheng.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 帖子/评论 html 拆分：每个 img / iframe 标签单独成一段，其余文字按原顺序成段
 */
public class StringUtils {
    private static final Pattern IMG = Pattern.compile("<img[^>]*>");
    /**
     * A match covers the opening tag and, if present, everything up to the first closing tag;
     * DOTALL lets that span line breaks.
     */
    private static final Pattern IFRAME = Pattern.compile("<iframe[^>]*>(.*?</iframe>)?", Pattern.DOTALL);
    /**
     * Needs whitespace before src and reads up to a quote, whitespace or '>', so <img src="a.png">
     * and <img src=a.png alt=x> both give a.png.
     */
    private static final Pattern SRC = Pattern.compile("\\ssrc\\s*=\\s*[\"']?([^\"'\\s>]*)");

    public static List<String> cutStringByImgTag(String html) {
        return cut(html, IMG);
    }

    public static List<String> cutStringByIframeTag(String html) {
        return cut(html, IFRAME);
    }

    public static String getImgSrc(String imgTag) {
        return getSrc(imgTag);
    }

    public static String getiframeSrc(String iframeTag) {
        return getSrc(iframeTag);
    }

    private static List<String> cut(String html, Pattern tag) {
        List<String> list = new ArrayList<>();
        Matcher matcher = tag.matcher(html);
        int start = 0;
        while (matcher.find()) {
            // Skips empty text, so two adjacent tags yield just the two tags and an empty string
            // yields an empty list.
            if (matcher.start() > start) list.add(html.substring(start, matcher.start()));
            list.add(matcher.group());
            start = matcher.end();
        }
        if (start < html.length()) list.add(html.substring(start));
        return list;
    }

    // 没有 src 时返回 ""
    private static String getSrc(String tag) {
        Matcher matcher = SRC.matcher(tag);
        return matcher.find() ? matcher.group(1) : "";
    }
}
