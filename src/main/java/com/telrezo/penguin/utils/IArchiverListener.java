package com.telrezo.penguin.utils;

/**
 * Extraction callbacks, posted through FileCopy's handler; the boolean reports success.
 */
public interface IArchiverListener {
    void onEndArchiver(String str, boolean z);

    void onProgressArchiver(String str, int i, int i2);

    void onStartArchiver(String str);
}
