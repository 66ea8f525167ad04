/*
 * Checks that JSONUtil.createJSON wraps a value in a one-key object, and that NaN, which
 * JSONObject rejects, comes out as a RuntimeException.
 */
package com.platform.puc.util;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;

public class JSONUtilTest {

    @Test
    public void createJSONPutsTheDataUnderTheKey() {
        assertEquals("{\"list\":[1]}", JSONUtil.createJSON("list", new JSONArray().put(1)).toString());
    }

    @Test(expected = RuntimeException.class)
    public void invalidValueIsRethrownUnchecked() {
        JSONUtil.createJSON("n", Double.NaN);
    }
}
