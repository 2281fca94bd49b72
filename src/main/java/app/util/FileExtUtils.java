/*
 * Returns the text after the last dot: "a.tar.gz" gives gz, a name without a dot comes back whole,
 * and empty gives null.
 */
package app.util;

import android.text.TextUtils;

public class FileExtUtils {

    public static String getFileExtension(String fileName) {
        try {
            if (TextUtils.isEmpty(fileName)) return null;
            return fileName.substring(fileName.lastIndexOf(".") + 1);
        }catch (Exception e){
            return null;
        }
    }
}
