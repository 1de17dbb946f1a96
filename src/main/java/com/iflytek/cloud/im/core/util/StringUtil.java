/*
 * Doubles single quotes so a value can sit inside a quoted SQL literal; it's becomes it''s.
 */
package com.iflytek.cloud.im.core.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 转义SQL字符串字面量中的单引号（' 变为 ''）
     *
     * @return 转义后的字符串，null 返回 ""
     */
    public static String escapeStringForSql(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("'", "''");
    }
}
