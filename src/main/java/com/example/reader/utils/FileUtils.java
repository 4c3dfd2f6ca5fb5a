/*
 * Turns a book id and chapter number into a file under Constant.PATH_TXT, and writes or reads a
 * whole text file in one call.
 */
package com.example.reader.utils;

import com.example.reader.constant.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Chapter files: Constant.PATH_TXT/bookId/chapter.txt, in UTF-8.
 */
public class FileUtils {

    public static File getChapterFile(String bookId, int chapter) {
        return new File(getChapterPath(bookId, chapter));
    }

    public static String getChapterPath(String bookId, int chapter) {
        // PATH_TXT already ends with a slash, so none is added before bookId; before Constant.init
        // runs, PATH_TXT is null and the path starts with the text null.
        return Constant.PATH_TXT + bookId + File.separator + chapter + ".txt";
    }

    public static void writeFile(String path, String text, boolean append) {
        File file = new File(path);
        // Creates the book's folder so the first chapter of a new book can be written; the result
        // of mkdirs is not checked.
        file.getParentFile().mkdirs();
        // append true adds to the end of the file, false replaces it.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8")) {
            writer.write(text);
        } catch (IOException e) {
            // A failed write is only printed; the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * The file's text, or "" when it cannot be read.
     */
    public static String getFileOutputString(String path, String charset) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The bytes are gathered first and decoded once, so a multi-byte character split
            // across two 4096-byte reads still decodes whole.
            return out.toString(charset);
        } catch (IOException e) {
            return "";
        }
    }
}
