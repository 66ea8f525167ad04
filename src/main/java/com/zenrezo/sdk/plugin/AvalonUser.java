/*
 * A lazily created singleton that forwards each account call to the IUser given to init;
 * AvalonSDK.init calls it, and it must run before any other call here.
 */
package com.zenrezo.sdk.plugin;

import com.zenrezo.sdk.IUser;
import com.zenrezo.sdk.UserExtraData;

/**
 * The game's entry to the user plug-in that AvalonSDK.init created.
 */
public class AvalonUser {
    private static AvalonUser instance;
    private IUser userPlugin;

    public static AvalonUser getInstance() {
        if (instance == null) {
            instance = new AvalonUser();
        }
        return instance;
    }

    public void init(IUser userPlugin) {
        this.userPlugin = userPlugin;
    }

    public void login() {
        userPlugin.login();
    }

    public void logout() {
        userPlugin.logout();
    }

    public void exit() {
        userPlugin.exit();
    }

    public void submitExtraData(UserExtraData extraData) {
        userPlugin.submitExtraData(extraData);
    }

    /**
     * Asks the plug-in whether it implements the named method, so the game can check before
     * calling an optional feature.
     */
    public boolean isSupport(String method) {
        return userPlugin.isSupportMethod(method);
    }
}
