package com.example.reader.utils;

/**
 * Text layout for reading.
 */
public class StringUtils {

    /**
     * Each non-empty line becomes a paragraph, trimmed (also of full-width and no-break spaces) and
     * indented by two full-width spaces; empty lines are dropped.
     */
    public static String formatContent(String str) {
        StringBuilder sb = new StringBuilder();
        for (String line : str.split("\r?\n")) {
            String paragraph = line.replaceAll("^[\\s\u3000\u00a0]+|[\\s\u3000\u00a0]+$", "");
            if (paragraph.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append("\u3000\u3000").append(paragraph);
        }
        return sb.toString();
    }
}
