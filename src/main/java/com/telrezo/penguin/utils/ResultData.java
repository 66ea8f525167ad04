/*
 * Wraps a byte array result; the constructor stores the reference as given.
 */
package com.telrezo.penguin.utils;

public class ResultData {
    byte[] result;

    public ResultData(byte[] result) {
        this.result = result;
    }
}
