/*
 * Downloads a URL to a file through OkHttp, and resumes from a partial file with a Range header
 * when that file is shorter than a given size. download runs on the calling thread. It works out
 * the resume offset, builds a per-call client with timeouts and an optional HTTP proxy, adds
 * headers from a JSON object, then streams the body to disk. While a download runs, its file is
 * held in a shared map under its key, so getCurrentFileSize can read the bytes written so far from
 * another thread. Errors are logged and swallowed, and the caller learns the outcome only from the
 * returned file length.
 */
package penguin.klab.com.nativeutility.network;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One process-wide instance, reached through getInstance, shares its base OkHttpClient and its map
 * of active downloads across all calls.
 */
class Download {
    private static Download sInstance = null;
    private OkHttpClient mHttpClient = null;
    /**
     * Maps a download key to its destination file, only from the start of download until its
     * finally block; a second download with the same key replaces the entry, and whichever
     * finishes first removes it.
     */
    private Map<String, File> mDownloadFileList;

    private Download(){
        super();
        mDownloadFileList = new ConcurrentHashMap<>();
        mHttpClient = new OkHttpClient();
    }

    /**
     * Synchronized so that two threads calling it at once cannot each create an instance.
     */
    static synchronized Download getInstance() {
        if(sInstance == null) {
            sInstance = new Download();
        }
        return sInstance;
    }

    /**
     * Returns the byte offset to resume from: the length of an existing file that is non-empty but
     * shorter than fileSize, otherwise 0. With fileSize 1000, a 400-byte file gives 400, while a
     * missing, empty, 1000-byte or 1200-byte file gives 0, so the download starts over.
     */
    private long getActualFileSize(File downloadFile, long fileSize) {
        long actualFileSize = 0;
        if(downloadFile != null && downloadFile.exists()) {
            actualFileSize = downloadFile.length();
        }

        if(0 < actualFileSize && actualFileSize >= fileSize) {
            actualFileSize = 0;
        }
        return actualFileSize;
    }

    /**
     * Derives the client from the shared one with newBuilder, so the derived client uses the same
     * connection pool and dispatcher; timeouts are in milliseconds, and the write timeout reuses
     * readTimeout.
     */
    private OkHttpClient getHttpClient(String proxyHost, int proxyPort, int connectTimeout, int readTimeout) {
        OkHttpClient.Builder builder = mHttpClient.newBuilder();
        //タイムアウト設定
        OkHttpClient httpClientCopy = builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(readTimeout, TimeUnit.MILLISECONDS).build();

        //プロキシ設定
        if (proxyHost != null && proxyHost.length() > 0) {
            builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
            // Built again because the proxy is set on the same builder after the first build; the
            // timeouts set above carry over into this client.
            httpClientCopy = builder.build();
        }
        return httpClientCopy;
    }

    /**
     * A positive fileSize asks for the rest of the file, e.g. "bytes=400-". Extra headers come
     * from the keys of a JSON object; if that JSON fails to parse, the error is logged and the
     * request still goes out.
     */
    private Request getRequest(String url, long fileSize, String headerJson) {
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if(0 < fileSize) {
            requestBuilder.addHeader("Range", "bytes=" + fileSize + "-");
        }
        try {
            JSONObject jsonObject = new JSONObject(headerJson);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                requestBuilder.addHeader(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            Log.e("HttpHeadJsonError", "Http Json Error");
        }
        return requestBuilder.build();
    }

    private static String getStackMsg(Exception e) {
        StringBuffer sb = new StringBuffer();
        StackTraceElement[] stackArray = e.getStackTrace();
        for (int i = 0; i < stackArray.length; i++) {
            StackTraceElement element = stackArray[i];
            sb.append(element.toString() + "\n");
        }
        return sb.toString();
    }

    /**
     * Blocks until the transfer ends. Returns the destination file's length afterwards, or 0 if
     * the file doesn't exist; on failure this is whatever was already on disk or written before
     * the error.
     */
    long download(NetworkListener listener, String downloadKey, String url, String headerJson, String destFilePath, String proxyHost, int proxyPort, long minSize, int connectTimeout, int readTimeout) {
        File downloadFile = new File(destFilePath);
        long fileSize = getActualFileSize(downloadFile, minSize);
        OkHttpClient httpClient = getHttpClient(proxyHost, proxyPort, connectTimeout, readTimeout);
        Request request = getRequest(url, fileSize, headerJson);
        Response response = null;
        // Registered before the request runs, so that getCurrentFileSize can report progress as
        // soon as bytes reach the disk.
        mDownloadFileList.put(downloadKey, downloadFile);
        try {
            Call call = null;
            try {
                // The listener hears of the send before the call executes, and of the receive only
                // after a 200 or 206 status.
                listener.notifySendDelegate(downloadKey);
                call = httpClient.newCall(request);
                response = call.execute();

                // Non-2xx statuses go to the catch below like any other failure, which leaves the
                // file as it was.
                if (!response.isSuccessful()) {
                    throw new IOException("response is invalid");
                }
                int responseCode = response.code();
                // Other 2xx codes, such as 204, end the call without touching the file.
                if ((responseCode == HttpURLConnection.HTTP_OK) || (responseCode == HttpURLConnection.HTTP_PARTIAL)) {
                    listener.notifyReceiveDelegate(downloadKey);
                    // Missing parent directories are created; if that fails, the
                    // FileNotFoundException ends the download through the catch below.
                    File dir = new File(downloadFile.getParent());
                    if (!dir.isDirectory()) {
                        if (!dir.mkdirs()) {
                            throw new FileNotFoundException();
                        }
                    }
                    // Appends only when the server resumes with 206. With offset 0, or a 200 that
                    // sends the whole body, the stream opens without append, so an existing file
                    // is truncated.
                    boolean append = true;
                    if (fileSize == 0 || responseCode == HttpURLConnection.HTTP_OK) {
                        if (!downloadFile.exists()) {
                            if (!downloadFile.createNewFile()) {
                                throw new FileNotFoundException();
                            }
                        }
                        append = false;
                    }
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        try {
                            inputStream = new BufferedInputStream(responseBody.byteStream());
                            // The file grows as each chunk is written, which is what
                            // getCurrentFileSize observes while this loop runs.
                            outputStream = new BufferedOutputStream(new FileOutputStream(downloadFile, append));
                            int length;
                            byte[] buffer = new byte[8192];    // 8kb
                            while ((length = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, length);
                            }
                            outputStream.flush();
                        } finally {
                            // Closing the body here releases the connection even when the copy
                            // loop throws.
                            responseBody.close();

                            if (outputStream != null) {
                                outputStream.close();
                            }
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including file and runtime errors, is logged and swallowed, so
                // the return value is the only sign of failure.
                Log.i("DownLoadError[" + e.toString() + "]", "onDownloadErrorOccured:" + e.getMessage());
                if (call != null)
                    call.cancel();
            }
        }
        finally {
            if (response != null) {
                response.close();
            }
            // Once download returns, getCurrentFileSize gives 0 for this key, even though the file
            // stays on disk.
            mDownloadFileList.remove(downloadKey);
        }
        return downloadFile.exists() ? downloadFile.length() : 0;
    }

    /**
     * Returns the current on-disk length of an active download's file; unknown or finished keys
     * give 0.
     */
    long getCurrentFileSize(String downloadKey) {
        long fileLength = 0L;
        if(mDownloadFileList.containsKey(downloadKey)) {
            File file = mDownloadFileList.get(downloadKey);
            if(file != null && file.exists()) {
                fileLength = file.length();
            }
        }
        return fileLength;
    }
}
