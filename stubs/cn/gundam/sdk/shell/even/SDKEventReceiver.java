/*
 * Stand-in for the UC game SDK's event receiver (cn.gundam.sdk.shell.even.SDKEventReceiver). A
 * game subclasses it and marks its handlers with @Subscribe; UCGameSdk calls them by event number.
 */
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
