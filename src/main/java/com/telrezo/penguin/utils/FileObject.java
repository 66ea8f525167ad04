package com.telrezo.penguin.utils;

/**
 * Per-archive state: files extracted, whether it ended or failed, and the version saved on success.
 */
class FileObject {
    public int currentCount = 0;
    public boolean isFinished = false;
    public boolean isFailed = false;
    public String version = "";

    FileObject() {
    }
}
