/*
 * Matches by turning the value into pinyin first.
 */
package com.obdefen.indexlist;

import com.obdefen.indexlist2.CharacterParser;

/**
 * 索引条的匹配: 值 (汉字按拼音) 是否以关键字开头, 不区分大小写
 */
public class StringMatcher {

    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) {
            return false;
        }
        String selling = CharacterParser.getInstance().getSelling(value);
        // Compares only the first keyword.length() characters and ignores case. An empty keyword
        // matches any value, and a keyword longer than the spelling fails; for example "中国"
        // becomes "zhongguo", which matches "ZH".
        return selling.regionMatches(true, 0, keyword, 0, keyword.length());
    }
}
