/*
 * Two groups of file helpers. getOutputMediaFile names new capture files by media type and the
 * current millisecond in the app's files directory. The record helpers keep line-based text files,
 * install and active, in a shared folder on external storage. appendLine and writeLine both read
 * the whole file with readLines, change the list in memory and rewrite it through write, so each
 * call costs a full read and a full write.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件工具：拍照/录像/录音的输出文件，以及统计用的安装、活跃记录文件
 * （记录文件放在外部存储的kuaizhan目录下，同一设备上的各站点App共用，每行一条记录）
 */
public class FileUtils {
    /**
     * The values are distinct bits, but getOutputMediaFile accepts only one at a time.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    public static final int MEDIA_TYPE_AUDIO = 4;

    private static final String RECORD_DIR = "kuaizhan";

    /**
     * @return App外部文件目录（不可用时为内部目录）下的新文件，type不认识时为null
     */
    public static File getOutputMediaFile(Context context, int type) {
        String name;
        switch (type) {
            case MEDIA_TYPE_IMAGE:
                name = "IMG_" + System.currentTimeMillis() + ".jpg";
                break;
            case MEDIA_TYPE_VIDEO:
                name = "VID_" + System.currentTimeMillis() + ".mp4";
                break;
            case MEDIA_TYPE_AUDIO:
                name = "AUD_" + System.currentTimeMillis() + ".m4a";
                break;
            default:
                return null;
        }
        // Falls back to internal storage when external files are unavailable. Two calls in the
        // same millisecond return the same name.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, name);
    }

    public static File getInstallFile() {
        return new File(new File(Environment.getExternalStorageDirectory(), RECORD_DIR), "install");
    }

    public static File getActiveFile() {
        return new File(new File(Environment.getExternalStorageDirectory(), RECORD_DIR), "active");
    }

    public static void deleteInstallFile() {
        getInstallFile().delete();
    }

    public static void deleteActiveFile() {
        getActiveFile().delete();
    }

    /**
     * @return 文件的各行，文件不存在时为空列表
     */
    public static List<String> readLines(File file, String charset) throws IOException {
        List<String> lines = new ArrayList<>();
        // A missing file reads as an empty list, so the first appendLine or writeLine call creates
        // the file.
        if (!file.exists()) {
            return lines;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        return lines;
    }

    public static void appendLine(File file, String charset, String line) throws IOException {
        List<String> lines = readLines(file, charset);
        lines.add(line);
        write(file, charset, lines);
    }

    /**
     * 写入一条"key value"记录，替换文件里key（第一个字段）相同的旧记录
     */
    public static void writeLine(File file, String charset, String line) throws IOException {
        // The key is the first space-separated field plus the space, so "site1 100" gives "site1 "
        // and a line "site10 5" is kept. All earlier lines with that key are dropped, and the new
        // line goes last.
        String key = line.split(" ")[0] + " ";
        List<String> lines = new ArrayList<>();
        for (String old : readLines(file, charset)) {
            if (!old.startsWith(key)) {
                lines.add(old);
            }
        }
        lines.add(line);
        write(file, charset, lines);
    }

    private static void write(File file, String charset, List<String> lines) throws IOException {
        // Creates the parent folder first because the record files sit in a folder that may not
        // exist yet. The file is overwritten, not appended to.
        file.getParentFile().mkdirs();
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), charset);
        try {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } finally {
            writer.close();
        }
    }
}
