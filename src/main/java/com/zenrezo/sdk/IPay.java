package com.zenrezo.sdk;

/**
 * A pay plug-in. Created by AvalonSDK.init from the AVALON_PAY_PLUGIN meta-data through an
 * (Activity) constructor.
 */
public interface IPay {

    boolean isSupportMethod(String methodName);

    void pay(PayParams data);
}
