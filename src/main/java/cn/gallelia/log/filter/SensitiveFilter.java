/*
 * Shortens log text around sensitive keywords: each key in the set that occurs in the text cuts it
 * down to at most ten characters, starting at that key.
 */
package cn.gallelia.log.filter;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 日志过滤
 *
 */
public class SensitiveFilter {

    private Set<String> filterKeys = new HashSet<>();

    // 静态初始化
    private static final SensitiveFilter INSTANCE = new SensitiveFilter();

    private SensitiveFilter() {
    }

    public String filter(String text) {
        String outputText = text;
        if (filterKeys != null) {
            // Keys apply one after another to the already shortened text, in HashSet iteration
            // order, which is unspecified.
            Iterator<String> iterator = filterKeys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                outputText = truncateAfterKeyword(key, outputText);
            }
        }
        return outputText;
    }

    private String truncateAfterKeyword(String keyWord, String text) {
        if (TextUtils.isEmpty(keyWord) || TextUtils.isEmpty(text)) {
            return text;
        }

        try {
            int start = text.indexOf(keyWord);
            if (start != -1) {
                int end = text.length();
                // For example, key "token" in "user token=abcdef123" (length 20) gives start 5 and
                // end 15, returning "token=abcd".
                int endOffset = start + 10;
                if (endOffset < end) {
                    end = endOffset;
                }
                return text.substring(start, end);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }
}
