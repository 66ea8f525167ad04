package com.telrezo.penguin.utils;

/**
 * Receives an asset's bytes together with the task id that asked for them.
 */
public interface StreamAssetLoadCallBack {
    void postStreamCallBack(ResultData resultData, String taskID);
}
