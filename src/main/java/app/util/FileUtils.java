/*
 * Copies content behind a Uri into app-specific external storage and describes the result.
 * saveUriToExternalFile and buildFileBean both work out a file name, either from DocumentFile or,
 * if that throws, from the Uri path with an extension picked from the MIME type. They then reduce
 * it to a bare name with baseFileName and copy the data through copyUriToFile and copyStream.
 * buildFileBean also builds a FileBean with a size text and a JSON or duration payload.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.jalroLia.serveros.entity.FileBean;
import com.jalroLia.serveros.module.chat.GroupExtKt;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    //将uri的内容复制到文件
    public static void copyUriToFile(Context mContext, Uri uri, File write) {
        // Failures are printed, not thrown, so the caller gets no signal and the output file may
        // be missing or partial; a null stream returns before the output file is created.
        try {
            ContentResolver resolver = mContext.getContentResolver();
            InputStream fis = resolver.openInputStream(uri);
            if (fis == null) return;
            OutputStream fos = new FileOutputStream(write);
            // copyStream closes its buffered wrappers, which also closes fis and fos, before the
            // two close calls below.
            copyStream(fis, fos);
            fis.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //读取输入流并写入输出流,返回写入的字节数
    public static int copyStream(InputStream input, OutputStream output) throws Exception, IOException {
        final int BUFFER_SIZE = 2048;
        byte[] buffer = new byte[BUFFER_SIZE];
        BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);
        BufferedOutputStream out = new BufferedOutputStream(output, BUFFER_SIZE);
        int count = 0, n = 0;
        try {
            // Reads up to 2048 bytes per pass and writes exactly the n bytes read, so the final
            // short chunk isn't padded; count sums them.
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } finally {
            // Close errors are ignored so they don't replace an exception thrown by the copy loop
            // or hide the byte count.
            try {
                out.close();
            } catch (IOException e) {
            }
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return count;
    }
    /**
     * 通过uri获取文件名
     *
     * @param uri 选择文件的路径
     */
    public static String getFileNameFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        // 从Uri中获取文件的文件路径
        String filePath = uri.getPath();
        String result = null;
        // Takes the last path segment, so /storage/emulated/0/Download/report.pdf gives
        // report.pdf; a path without '/' gives null.
        int lastIndex = filePath.lastIndexOf('/');
        if (lastIndex != -1) {
            result = filePath.substring(lastIndex + 1);
        }
        return result;
    }

    /**
     * save uri to external files
     *
     * @param mContext 上下文
     * @param uri      空间地址
     */
    public static String saveUriToExternalFile(Context mContext, Uri uri) {
        // The file goes directly into the app's external files root, and a file of the same name
        // there is overwritten, since FileOutputStream truncates it.
        File externalFilesDir = mContext.getExternalFilesDir(null);
        if (uri == null) {
            return null;
        }
        String fileName;
        ContentResolver contentResolver = mContext.getContentResolver();
        String mimeType = contentResolver.getType(uri);
        // A provider may report no type, as for a file URI; the name then gives the type.
        if (mimeType == null) mimeType = "";

        try {
            // If DocumentFile.fromSingleUri(...).getName() throws, the name is taken from the URI path instead.
            DocumentFile fileExt = DocumentFile.fromSingleUri(mContext, uri);
            // If getName() returns null without throwing, the fallback below is skipped and the
            // method ends up returning null.
            fileName = fileExt.getName();
        }catch (Exception ex){
            fileName = FileUtils.getFileNameFromUri(uri);
            // Only fallback names without a dot get an extension: a path name 1234 with type
            // image/jpeg becomes 1234.png, any listed image type gives .png, and a type not listed
            // leaves the name unchanged.
            if (!fileName.contains(".")){//文件没有后缀情况
                switch (mimeType) {
                case "image/png":
                case "image/gif":
                case "image/jpeg":
                case "image/*":
                    fileName = fileName + ".png";
                    break;
                case "video/mp4":
                    fileName = fileName + ".mp4";
                    break;
                case "text/plain":
                    fileName = fileName + ".txt";
                    break;
                case "application/msword":
                    fileName = fileName + ".doc";
                    break;
                case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                    fileName = fileName + ".docx";
                    break;
                case "application/vnd.ms-excel":
                    fileName = fileName + ".xls";
                    break;
                case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                    fileName = fileName + ".xlsx";
                    break;
                case "application/vnd.ms-powerpoint":
                    fileName = fileName + ".ppt";
                    break;
                case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                    fileName = fileName + ".pptx";
                    break;
                case "application/pdf":
                    fileName = fileName + ".pdf";
                    break;
                }
            }
        }

        // Keeps only the last name part so the copy stays inside externalFilesDir: "../x.txt"
        // becomes x.txt, and "." or ".." give null.
        fileName = baseFileName(fileName);
        if (!TextUtils.isEmpty(fileName)){
            // 创建对应的文件对象
            File outputFile = new File(externalFilesDir + File.separator + fileName);
            // The path is returned after the copy whatever its outcome, because copyUriToFile
            // reports no failure.
            copyUriToFile(mContext, uri, outputFile);
            // 返回对应的文件路径
            return outputFile.getAbsolutePath();
        }

        return null;
    }

    private static String baseFileName(String name) {
        if (name == null) return null;
        String base = new File(name).getName();
        // A name that reduces to . or .. would point at a directory, not a file, so it yields
        // null.
        if (".".equals(base) || "..".equals(base)) return null;
        return base;
    }

    /**
     * @param bytes 大小
     */
    public static String formatFileSize(long bytes) {
        final long KB = 1024;
        if (bytes < KB) {
            return bytes + "B";
        } else {
            // Both divisions are whole-number divisions, so results round down: 1500 gives 1KB,
            // 1048576 gives 1024KB because 1024 is not above KB, and 5000000 gives 4882KB and then
            // 4MB.
            bytes /= KB;
            if (bytes > KB) {
                return (int) Math.ceil(bytes / KB) + "MB";
            } else {
                return (int) Math.ceil(bytes) + "KB";
            }
        }
    }


    /**
     * 根据uri构建file bean
     */
    @SuppressLint("DefaultLocale")
    public static FileBean buildFileBean(Context mContext, Uri uri) {
        FileBean fileBean = null;

        // Copies go to the copy_cache subfolder, unlike saveUriToExternalFile, which writes to the
        // root.
        File externalFilesDir = mContext.getExternalFilesDir("copy_cache");
        ContentResolver contentResolver = mContext.getContentResolver();
        String mimeType = contentResolver.getType(uri);
        // A provider may report no type, as for a file URI; the name then gives the type.
        if (mimeType == null) mimeType = "";

        // 获取文件名
        String fileName;
        try {
            DocumentFile fileExt = DocumentFile.fromSingleUri(mContext, uri);
            fileName =fileExt.getName();
        }catch (Exception ex){
            fileName = FileUtils.getFileNameFromUri(uri);
            if (!fileName.contains(".")){//文件没有后缀情况
                switch (mimeType) {
                    case "image/png":
                    case "image/gif":
                    case "image/jpeg":
                    case "image/*":
                        fileName = fileName + ".png";
                        break;
                    case "video/mp4":
                        fileName = fileName + ".mp4";
                        break;
                    case "text/plain":
                        fileName = fileName + ".txt";
                        break;
                    case "application/msword":
                        fileName = fileName + ".doc";
                        break;
                    case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                        fileName = fileName + ".docx";
                        break;
                    case "application/vnd.ms-excel":
                        fileName = fileName + ".xls";
                        break;
                    case "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet":
                        fileName = fileName + ".xlsx";
                        break;
                    case "application/vnd.ms-powerpoint":
                        fileName = fileName + ".ppt";
                        break;
                    case "application/vnd.openxmlformats-officedocument.presentationml.presentation":
                        fileName = fileName + ".pptx";
                        break;
                    case "application/pdf":
                        fileName = fileName + ".pdf";
                        break;
                }
            }
        }

        fileName = baseFileName(fileName);
        if (!TextUtils.isEmpty(fileName)){
            // 创建对应的文件对象
            File outputFile = new File(externalFilesDir + File.separator + fileName);
            copyUriToFile(mContext, uri, outputFile);

            // The size text and the FileBean length are read from the copied file, so a copy that
            // created nothing gives 0B and length 0.
            String fileSize = formatFileSize(outputFile.length());
            String fileTypeOrText;
            // Media types are recognised by substring, so image/png, audio/mpeg or video/mp4 all
            // pass the MIME string through as the type.
            if (mimeType.contains("image") || mimeType.contains("audio") || mimeType.contains("video")) {
                fileTypeOrText = mimeType;
            }else {
                fileTypeOrText = GroupExtKt.getDocType(fileName);
            }
            String data = "{\"fileName\":\"" + fileName+"\",\"fileSize\":\""+fileSize+"\",\"fileType\":\""+fileTypeOrText+"\"}";
            if (mimeType.contains("audio")) { // 语音类型重置内容
                // Audio starts with "0", which is kept if the duration can't be read; a missing
                // duration makes Long.parseLong throw NumberFormatException, which the
                // IllegalArgumentException catch also takes.
                data = "0";
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(outputFile.getAbsolutePath());
                    // 获取音频时长（毫秒）
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long durationInSeconds = Long.parseLong(duration) / 1000; // 转换为秒
                    long hours = durationInSeconds / 3600;
                    long minutes = (durationInSeconds % 3600) / 60;
                    long seconds = durationInSeconds % 60;
                    // 格式化时长
                    if (durationInSeconds < 60) { // 小于一分钟
                        data = "" + durationInSeconds; // 只显示秒数
                    } else if (hours > 0) { // 包含小时
                        data = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    } else if (minutes > 0) { // 包含分钟但不包含小时
                        data = String.format("%02d:%02d", minutes, seconds);
                    } else { // 只包含秒数
                        data = String.format("%02d", seconds);
                    }
                } catch (IllegalArgumentException e) {
                }
            }

            // The FileBean length is the copied file's byte count, while data holds the JSON text
            // or the audio duration.
            fileBean = new FileBean(fileName, fileTypeOrText, data, outputFile.getAbsolutePath(), outputFile.length());
        }

        // null when no usable file name was found.
        return fileBean;
    }
}
