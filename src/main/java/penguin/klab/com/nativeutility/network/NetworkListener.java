/*
 * Callbacks from the network classes, keyed by request or download key: notices of send and
 * receive, and one result per post.
 */
package penguin.klab.com.nativeutility.network;

public interface NetworkListener {
    void notifySendDelegate(String identifyKey);
    void notifyReceiveDelegate(String identifyKey);
    void postJsonCallback(String identifyKey, int responseCode, String httpHeaderString, PostJson.ResultData resultData, boolean isTimeoutError, boolean isNetworkError, String errorString);
}
