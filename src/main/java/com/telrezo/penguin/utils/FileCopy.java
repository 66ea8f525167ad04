/*
 * Extracts one zip archive from the app assets into a directory, file by file, and reports start,
 * per-file progress and end through a listener. Listener calls are posted to mHandler, so they run
 * on the looper of the thread that constructed the instance, while extractFile itself may run on
 * another thread. folderMap caches the folders this instance created, and the static lastTick
 * times each extraction for the log.
 */
package com.telrezo.penguin.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileCopy {
    static long lastTick = 0;
    Context ctx;
    Map<String, Integer> folderMap;
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public FileCopy(Context context) {
        this.ctx = context;
        folderMap = new HashMap<>();
    }

    public static void logInfo(String message) {
        Log.i("[filecopy]", message);
    }

    /**
     * With setonly true it only records the current time; otherwise it logs the milliseconds since
     * the last mark and moves the mark forward. lastTick is shared by every instance.
     */
    public static void printTimeTick(boolean setonly, String info) {
        if (setonly) {
            lastTick = System.currentTimeMillis();
            return;
        }
        long tick = System.currentTimeMillis();
        logInfo(info + String.valueOf(tick - lastTick));
        lastTick = tick;
    }

    /**
     * fileCount is only passed back in progress callbacks. Start is posted before any entry is
     * read, and end is posted once: true after the last entry, or false on any exception, in which
     * case files already written stay on disk.
     */
    public void extractFile(String filepath, String outdir, int fileCount, final IArchiverListener listener) {
        try {
            logInfo("start file:" + filepath);
            InputStream inputStream = this.ctx.getAssets().open(filepath);
            ZipInputStream zipStream = new ZipInputStream(inputStream);
            ZipEntry entry = null;
            long total = 0;
            printTimeTick(true, null);
            this.mHandler.post(new Runnable() {
                public void run() {
                    listener.onStartArchiver(filepath);
                }
            });
            while (true) {
                entry = zipStream.getNextEntry();
                if (entry == null) {
                    break;
                }
                String zipEntryName = entry.getName();
                if (entry.isDirectory()) {
                    // Drops the last character of a directory entry name, its trailing separator,
                    // before creating the folder.
                    new File(outdir + File.separator + zipEntryName.substring(0, zipEntryName.length() - 1)).mkdirs();
                } else {
                    // folderMap only records parent folders this instance created, so later
                    // entries skip the exists check.
                    if (zipEntryName.indexOf(File.separator) != -1) {
                        String folderName = zipEntryName.substring(0, zipEntryName.lastIndexOf(File.separator));
                        if (!this.folderMap.containsKey(folderName)) {
                            String path = outdir + File.separator + folderName;
                            File folder = new File(path);
                            if (!folder.exists()) {
                                folder.mkdirs();
                                this.folderMap.put(folderName, 1);
                            }
                        }
                    }
                    // createNewFile leaves an existing file in place, and FileOutputStream then
                    // truncates it, so extracting again overwrites earlier output.
                    File subfile = new File(outdir + File.separator + zipEntryName);
                    logInfo("File:" + outdir + File.separator + zipEntryName);
                    subfile.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(subfile);
                    // Copies the entry in 1024-byte chunks until read returns -1 at the end of
                    // this entry.
                    byte[] buf = new byte[1024];
                    int offset = zipStream.read(buf);
                    while (offset != -1) {
                        fileOutputStream.write(buf, 0, offset);
                        fileOutputStream.flush();
                        offset = zipStream.read(buf);
                    }
                    fileOutputStream.close();
                    // Only file entries are counted, so a zip with 3 folders and 10 files reports
                    // progress up to 10.
                    total++;
                    if (listener != null) {
                        // Copied to a final local so each posted Runnable reports the count at its
                        // own point.
                        final int finalTotal = (int) total;
                        this.mHandler.post(new Runnable() {
                            public void run() {
                                listener.onProgressArchiver(filepath, finalTotal, fileCount);
                            }
                        });
                    }
                }
            }
            this.mHandler.post(new Runnable() {
                public void run() {
                    listener.onEndArchiver(filepath, true);
                }
            });
            logInfo("zip file count read is " + String.valueOf(total));
            zipStream.close();
            inputStream.close();
            printTimeTick(false, "解压文件用时 ");
        } catch (Exception e) {
            logInfo("Error:" + e.getLocalizedMessage());
            e.printStackTrace();
            this.mHandler.post(new Runnable() {
                public void run() {
                    listener.onEndArchiver(filepath, false);
                }
            });
        }
    }

    public void init(Context ctx) {
        this.ctx = ctx;
    }
}
