/*
 * Stores objects in a HashMap keyed by string, so a set under an existing key replaces its value.
 */
package com.mellelia.jackpot;

import java.util.HashMap;
import java.util.Map;

/**
 * The map behind JackpotActivity's InstanceHolder.
 */
public class InstanceHolderImpl implements InstanceHolder {
    private final Map<String, Object> mInstances = new HashMap<>();

    @Override
    public Object get(final String key) {
        // Returns null both for an absent key and for a key that was set to null.
        return mInstances.get(key);
    }

    @Override
    public void remove(final String key) {
        mInstances.remove(key);
    }

    @Override
    public void set(final String key, final Object val) {
        mInstances.put(key, val);
    }
}
