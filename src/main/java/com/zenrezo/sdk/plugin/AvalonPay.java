/*
 * A lazily created singleton that forwards pay requests to the IPay given to init, so init must
 * run before pay.
 */
package com.zenrezo.sdk.plugin;

import com.zenrezo.sdk.IPay;
import com.zenrezo.sdk.PayParams;

/**
 * The game's entry to the pay plug-in that AvalonSDK.init created.
 */
public class AvalonPay {
    private static AvalonPay instance;
    private IPay payPlugin;

    public static AvalonPay getInstance() {
        if (instance == null) {
            instance = new AvalonPay();
        }
        return instance;
    }

    public void init(IPay payPlugin) {
        this.payPlugin = payPlugin;
    }

    public void pay(PayParams data) {
        payPlugin.pay(data);
    }
}
