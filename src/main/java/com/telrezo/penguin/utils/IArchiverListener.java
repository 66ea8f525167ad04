/*
 * Callbacks that report the start, per-file progress and end of one archive's extraction.
 */
package com.telrezo.penguin.utils;

public interface IArchiverListener {
    void onEndArchiver(String filepath, boolean success);

    void onProgressArchiver(String filepath, int progress, int fileCount);

    void onStartArchiver(String filepath);
}
