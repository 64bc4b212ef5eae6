/*
 * Small file helpers: an existence test that is true only for regular files (not directories), and
 * a whole-array write that first creates any missing parent directories.
 */
package com.jallera.tapheros.gp;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    public static boolean isFileExist(String fileName) {
        return new File(fileName).isFile();
    }

    // 写文件，父目录不存在时创建
    public static void writeFile(File file, byte[] data) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Opening the stream truncates any existing file; exceptions anywhere in this block
            // are printed and swallowed, not rethrown.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
