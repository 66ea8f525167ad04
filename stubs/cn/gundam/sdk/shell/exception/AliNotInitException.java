/*
 * Stand-in for the UC game SDK's exception (cn.gundam.sdk.shell.exception.AliNotInitException)
 * thrown when a call is made before initSdk.
 */
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
    public AliNotInitException() {
        super("sdk is not initialized");
    }
}
