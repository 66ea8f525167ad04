package com.zenrezo.sdk;

/**
 * A user plug-in: the platform's sign-in, account and role calls. Created by AvalonSDK.init from
 * the AVALON_USER_PLUGIN meta-data through an (Activity) constructor.
 */
public interface IUser {

    void login();

    void loginCustom(String customData);

    void switchLogin();

    void logout();

    boolean isSupportMethod(String methodName);

    void exit();

    boolean showAccountCenter();

    void realNameRegister();

    void queryAntiAddiction();

    void submitExtraData(UserExtraData extraData);
}
