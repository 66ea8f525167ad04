package com.mellelia.jackpot;

/**
 * Objects kept under a key for the lifetime of the activity, so that proxies can share them.
 */
public interface InstanceHolder {
    Object get(String key);

    void remove(String key);

    void set(String key, Object val);
}
