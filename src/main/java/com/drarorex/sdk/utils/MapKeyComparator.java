/*
 * Orders keys by String.compareTo, so uppercase letters sort before lowercase. A null key throws.
 */
package com.drarorex.sdk.utils;

import java.util.Comparator;

/**
 * 按 key 的字典序排序
 */
public class MapKeyComparator implements Comparator<String> {
    @Override
    public int compare(String key1, String key2) {
        return key1.compareTo(key2);
    }
}
