package com.norvonix.primary.dfu.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FilesUtils {
    /** The file's bytes, or null when it cannot be read. */
    public static byte[] File2byte(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** Renames the file, replacing one already at newPath. */
    public static void reFileName(String oldPath, String newPath) {
        File to = new File(newPath);
        to.delete();
        new File(oldPath).renameTo(to);
    }
}
