package com.zenrezo.sdk;

/**
 * The result of the SDK's init, as IAvalonSDKListener.onInitResult receives it.
 */
public class InitResult {
}
