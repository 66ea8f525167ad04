package com.zenrezo.sdk;

import com.zenrezo.sdk.verify.AvalonToken;

/**
 * The game's listener for the SDK's results.
 */
public interface IAvalonSDKListener {

    void onInitResult(InitResult result);

    void onResult(int code, String msg);

    /** The platform's login answer: a session id, or "fail". */
    void onLoginResult(String result);

    void onSwitchAccount();

    void onSwitchAccount(String result);

    void onLogout();

    /** The auth server's answer for the session id of the last login. */
    void onAuthResult(AvalonToken token);

    void onPayResult(PayResult result);
}
