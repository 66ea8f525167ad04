/*
 * Static entry points that forward to the PostJson and Download singletons. postJson and cancel
 * share request keys. postJson returns at once and reports through the listener, while download
 * blocks the calling thread and returns the file length. Meanwhile, getCurrentFileSize can be
 * polled from another thread with the same download key.
 */
package penguin.klab.com.nativeutility.network;

public class UnityBridge {

    private UnityBridge() { }

    public static void cancel(String requestKey) {
        PostJson.getInstance().cancel(requestKey);
    }

    public static void postJson(NetworkListener listener, String requestId, String url, String headerJsonString, byte[] sendByteArray, String proxyHost, int proxyPort, int timeoutLength) {
        PostJson.getInstance().postJson(listener, requestId, url, headerJsonString, sendByteArray, proxyHost, proxyPort, timeoutLength);
    }

    public static long download(NetworkListener listener, String downloadKey, String url, String headerJson, String destFilePath, String proxyHost, int proxyPort, long minSize, int connectTimeout, int readTimeout) {
        return Download.getInstance().download(listener, downloadKey, url, headerJson,
                destFilePath, proxyHost, proxyPort, minSize, connectTimeout, readTimeout);
    }

    public static long getCurrentFileSize(String downloadKey) {
        return Download.getInstance().getCurrentFileSize(downloadKey);
    }
}
