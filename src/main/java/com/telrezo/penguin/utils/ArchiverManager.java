/*
 * Decides which bundled asset archives need extracting and extracts them in the background,
 * merging their progress into one report. getExpandState reads a JSON list from the assets and
 * compares each entry's version with the one saved in the "resCode" preferences. It fills map and
 * totalCount with the archives whose versions differ, and expandResource then hands each of those
 * to a FileCopy on a two-thread pool. The callbacks update the shared FileObject entries, and an
 * archive's version is saved only after it succeeds. Call init first, then getExpandState, then
 * expandResource.
 */
package com.telrezo.penguin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArchiverManager {
    /**
     * Volatile so that the double-checked lazy creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile ArchiverManager mInstance = null;
    Context ctx;
    /**
     * Keyed by the asset path of each archive still to extract; rebuilt on every getExpandState
     * call and read by expandResource and its callbacks.
     */
    Map<String, FileObject> map;
    /**
     * Sum of filecount over the archives in map, passed to every extraction as the overall
     * denominator.
     */
    int totalCount = 0;
    private Executor mThreadPool = null;

    protected ArchiverManager() {
        // At most two archives extract at once; any further ones wait in the queue.
        mThreadPool = Executors.newFixedThreadPool(2);
    }

    /**
     * Stores the latest count for one archive and returns the sum over all archives, e.g. A at 30
     * and B at 45 gives 75; a filepath missing from map makes map.get return null and the
     * assignment throw.
     */
    private int getCurrentTotalCount(String filepath, int fileCount) {
        map.get(filepath).currentCount = fileCount;
        Iterator<FileObject> it = map.values().iterator();
        int totalCount = 0;
        while (it.hasNext()) {
            totalCount += it.next().currentCount;
        }
        return totalCount;
    }

    public static ArchiverManager getInstance() {
        if (mInstance == null) {
            synchronized (ArchiverManager.class) {
                if (mInstance == null) {
                    mInstance = new ArchiverManager();
                }
            }
        }
        return mInstance;
    }

    private String readTextFromFile(InputStream is) throws Exception {
        InputStreamReader inputStreamReader = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        // Every line, including the last, gets a trailing newline, which the JSON parser treats as
        // whitespace.
        StringBuffer sb = new StringBuffer("");
        while (true) {
            String line = reader.readLine();
            if (line == null) {
                return sb.toString();
            }
            sb.append(line);
            sb.append("\n");
        }
    }

    /**
     * Requires 10 MB (10485760 bytes) beyond spaceneed; e.g. needing 50 MB wants over 60 MB free.
     * Uses the data partition when external storage is not mounted.
     */
    boolean checkEnoughSpace(long spaceneed) {
        long ndisk;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(sdcardDir.getPath());
            // Free bytes are block size times available blocks, each cast to long first so the
            // product of two ints cannot overflow.
            ndisk = ((long) sf.getBlockSize()) * ((long) sf.getAvailableBlocks());
            FileCopy.logInfo("sd card has " + ndisk + " bytes");
            if (spaceneed + 10485760 < ndisk) {
                return true;
            }
            return false;
        }
        File mainDir = Environment.getDataDirectory();
        StatFs sf2 = new StatFs(mainDir.getPath());
        ndisk = ((long) sf2.getBlockSize()) * ((long) sf2.getAvailableBlocks());
        FileCopy.logInfo("main has " + ndisk + " bytes");
        if (spaceneed + 10485760 < ndisk) {
            return true;
        }
        return false;
    }

    public FileCopy createFileCopy() {
        return new FileCopy(this.ctx);
    }

    /**
     * The FileCopy is built on the calling thread, so its Handler, and with it every listener
     * callback, runs on that thread's looper; only the extraction itself runs on the pool.
     */
    public void doUnArchiver(final String srcfile, final String outdir, final int filecount, final IArchiverListener listener) {
        final FileCopy fileExecutor = createFileCopy();
        mThreadPool.execute(new Runnable() {
            public void run() {
                fileExecutor.extractFile(srcfile, outdir, filecount, listener);
            }
        });
    }

    /**
     * If map is empty, nothing starts and listener is never called; every archive is given
     * totalCount, not its own file count, as filecount.
     */
    public void expandResource(String outdir, final IArchiverListener listener) {
        try {
            FileCopy.logInfo("total count:" + totalCount);
            Iterator<Entry<String, FileObject>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                String key = it.next().getKey();
                doUnArchiver(key, outdir, totalCount, new IArchiverListener() {
                    public void onStartArchiver(String filepath) {
                        listener.onStartArchiver(filepath);
                    }

                    public void onProgressArchiver(String filepath, int pos, int filecount) {
                        // Replaces the per-archive position with the running sum over all
                        // archives, so listener sees a single overall progress value.
                        int totalCount = getCurrentTotalCount(filepath, pos);
                        listener.onProgressArchiver(filepath, totalCount, filecount);
                    }

                    public void onEndArchiver(String filepath, boolean success) {
                        FileObject fileObject = map.get(filepath);
                        fileObject.isFinished = true;
                        if (success) {
                            // Saving the version makes getExpandState skip this archive next time;
                            // a failed archive keeps its old saved value and is extracted again
                            // later.
                            Editor editor = ctx.getSharedPreferences("resCode", Context.MODE_PRIVATE).edit();
                            editor.putString(filepath, fileObject.version);
                            editor.commit();
                        }
                        fileObject.isFailed = !success;
                        // Until every archive has ended, pass the path through; the last one to
                        // end reports "Complete" instead, which succeeds only if none failed.
                        boolean allSucceeded = true;
                        Iterator<FileObject> it = map.values().iterator();
                        while (it.hasNext()) {
                            FileObject object = it.next();
                            if (!object.isFinished) {
                                listener.onEndArchiver(filepath, success);
                                return;
                            }
                            allSucceeded &= !object.isFailed;
                        }
                        listener.onEndArchiver("Complete", allSucceeded);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns 1 if resources need expanding, 0 if none do (or on error),
    // or the required byte count when there is not enough free space.
    public long getExpandState() {
        try {
            SharedPreferences sp = this.ctx.getSharedPreferences("resCode", Context.MODE_PRIVATE);
            // Expected to hold a JSON array of objects with name, version, totalsize and filecount
            // fields.
            InputStream is = this.ctx.getAssets().open("penguin_file_info.txt");
            String text = readTextFromFile(is);
            is.close();
            JSONArray jsonObjarray = new JSONArray(text);
            this.map = new HashMap<>();
            this.totalCount = 0;
            long spaceneed = 0;
            int i = 0;
            while (i < jsonObjarray.length()) {
                JSONObject jsonObjDisk = (JSONObject) jsonObjarray.get(i);
                String key = jsonObjDisk.getString("name");
                String version = jsonObjDisk.getString("version");
                long totalsize = jsonObjDisk.getLong("totalsize");
                // A missing saved version reads as null, which never equals version, so on a first
                // run every listed archive is queued.
                if (!version.equals(sp.getString(key, null))) {
                    FileObject object = new FileObject();
                    object.version = version;
                    this.map.put(key, object);
                    this.totalCount += jsonObjDisk.getInt("filecount");
                    spaceneed += totalsize;
                }
                i++;
            }
            // E.g. one stale archive of 52428800 bytes and 120 files: with more than 62914560
            // bytes free this returns 1, otherwise it returns 52428800.
            if (checkEnoughSpace(spaceneed)) {
                spaceneed = this.totalCount > 0 ? 1 : 0;
            }
            return spaceneed;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void init(Context ctx) {
        this.ctx = ctx;
    }
}
