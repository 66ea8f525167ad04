package com.telrezo.penguin.utils;

/**
 * Callback that receives a ResultData together with a string.
 */
public interface StreamAssetLoadCallBack {
    void postStreamCallBack(ResultData resultData, String str);
}
