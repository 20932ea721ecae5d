/*
 * Splits a string into fixed-length pieces and concatenates a list back, so joining a split
 * reproduces the input.
 */
package com.belveren.marshall.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {
    public static List<String> splitInChunk(String content, int size) {
        List<String> listStrings = new ArrayList<>();

        // Example: length 120 with size 50 gives pieces of 50, 50 and 20; an empty string yields
        // one empty piece.
        while (content.length() > size) {
            listStrings.add(content.substring(0, size));
            content = content.substring(size);
        }
        listStrings.add(content);

        return listStrings;
    }

    public static String joinStringList(List<String> strings) {
        StringBuilder content = new StringBuilder();
        for (String s: strings) content.append(s);
        return content.toString();
    }
}
