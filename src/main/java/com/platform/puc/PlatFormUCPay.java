/*
 * Starts a UC payment: it unpacks the JSON extension of the PayParams into a flat map of string
 * fields and hands it to UCGameSdk.pay, logging any exception.
 */
package com.platform.puc;

import android.app.Activity;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.zenrezo.sdk.AvalonSDK;
import com.zenrezo.sdk.IPay;
import com.zenrezo.sdk.PayParams;
import com.zenrezo.sdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatFormUCPay implements IPay{

    /**
     * Keeps no state.
     */
    public PlatFormUCPay(Activity activity){

    }

    @Override
    public boolean isSupportMethod(String s) {
        return false;
    }

    @Override
    public void pay(PayParams payParams) {
        String extension = payParams.getExtension();
        Map<String, String> mp = new HashMap<String, String>();
        try {
            JSONObject js = new JSONObject(extension);
            // notifyUrl is optional. If a later key is missing, the JSONException stops the
            // copying there, and the fields already copied are still sent.
            if(js.has("notifyUrl"))
                mp.put("notifyUrl", js.getString("notifyUrl"));
            mp.put("amount", js.getString("amount"));
            mp.put("callbackInfo", js.getString("callbackInfo"));
            mp.put("accountId", js.getString("accountId"));
            mp.put("signType", js.getString("signType"));
            mp.put("sign", js.getString("sign"));
        } catch (JSONException e) {
        }

        SDKParams sdkParams = new SDKParams();
        Map<String, Object> params = new HashMap<String, Object>();
        // Copies into an Object-valued map to match what SDKParams.putAll takes.
        params.putAll(mp);
        sdkParams.putAll(params);
        System.out.println("sdkParams:"+sdkParams.toString());
        try {
            UCGameSdk.defaultSdk().pay(AvalonSDK.getInstance().getContext(), sdkParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("charge failed - Exception: " + e.toString(), e);
        }
    }
}
