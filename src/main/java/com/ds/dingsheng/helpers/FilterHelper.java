/*
 * Static text checks: one matches a fixed word list after removing whitespace and lowering case,
 * the other allows only a fixed character set.
 */
package com.ds.dingsheng.helpers;

/**
 * 敏感词过滤
 */
public class FilterHelper {
    private static final String[] WORDS = {"法轮功", "赌博", "博彩", "六合彩", "毒品", "冰毒", "大麻", "色情", "裸聊",
            "约炮", "嫖娼", "卖淫", "枪支", "代开发票", "办证", "台独", "藏独", "恐怖袭击", "fuck", "shit"};

    /** 不含敏感词(忽略空白与大小写)时返回true */
    public static boolean isSafe(String text) {
        // Whitespace is removed first, so spaced-out words still match; text must not be null.
        String s = text.replaceAll("\\s", "").toLowerCase();
        for (String word : WORDS) {
            if (s.contains(word)) return false;
        }
        return true;
    }

    /** 只含汉字、字母、数字及下划线时返回true */
    public static boolean isHaveChar(String text) {
        // The + needs at least one character, so an empty string returns false. Only the basic CJK
        // ideograph range is allowed, which excludes punctuation.
        return text.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]+");
    }
}
