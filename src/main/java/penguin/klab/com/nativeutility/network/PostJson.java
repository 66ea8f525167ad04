/*
 * Sends a byte array as an application/json POST through OkHttp, asynchronously, and reports the
 * outcome to a NetworkListener. postJson builds a per-call client with timeouts in seconds and an
 * optional HTTP proxy, and adds headers from a JSON object. It then stores the Call under the
 * request key and enqueues it with a PostJsonCallback. The callback turns either the failure or
 * the response into a status code, header JSON, body bytes and error flags, calls postJsonCallback
 * once, and drops the key. cancel looks up the Call by the same key, so it reaches only requests
 * still in the map.
 */
package penguin.klab.com.nativeutility.network;

import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http2.ConnectionShutdownException;
import okhttp3.internal.http2.StreamResetException;

import org.json.JSONException;
import org.json.JSONObject;

class PostJson {
    private static PostJson sInstance = null;
    private OkHttpClient mHttpClient = null;
    /**
     * Maps each request key to its Call; entries are added in postJson and removed by cancel or
     * after the callback reports.
     */
    private Map<String, Call> mRequestList;

    private PostJson(){
        super();
        mRequestList = new ConcurrentHashMap<>();
        mHttpClient = new OkHttpClient();
    }

    static synchronized PostJson getInstance() {
        if(sInstance == null) {
            sInstance = new PostJson();
        }
        return sInstance;
    }

    private void removeRequestList(String requestKey) {
        if(mRequestList.containsKey(requestKey)) {
            mRequestList.remove(requestKey);
        }
    }

    /**
     * Cancelling a queued or running call makes OkHttp invoke onFailure, so the listener still
     * gets a result, with the CANCEL code; the callback's later removal of the same key finds
     * nothing and does nothing.
     */
    void cancel(String requestKey) {
        Call call = mRequestList.get(requestKey);
        if(call != null) {
            if(!call.isCanceled()) {
                call.cancel();
            }
        }
        removeRequestList(requestKey);
    }

    /**
     * Returns at once, and the result arrives later through the listener on an OkHttp worker
     * thread. timeoutLength is in seconds and applies to connect, read and write alike.
     */
    void postJson(NetworkListener listener, String requestKey, String urlString, String headerJsonString, byte[] sendByteArray, String proxyHost, int proxyPort, int timeoutLength){
        OkHttpClient.Builder builder = mHttpClient.newBuilder()
                .connectTimeout(timeoutLength, TimeUnit.SECONDS)
                .readTimeout(timeoutLength, TimeUnit.SECONDS)
                .writeTimeout(timeoutLength, TimeUnit.SECONDS);

        if(proxyHost != null && proxyHost.length() > 0) {
            builder.proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)));
        }
        OkHttpClient httpClient = builder.build();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), sendByteArray);

        Request.Builder requestBuilder = new Request.Builder().url(urlString)
                .post(requestBody);
        // If the header JSON fails to parse, the error is logged and the POST is still sent.
        try {
            JSONObject jsonObject = new JSONObject(headerJsonString);
            Iterator<String> keys = jsonObject.keys();
            while( keys.hasNext() ) {
                String key = keys.next();
                requestBuilder.addHeader(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            Log.e("HttpHeadJsonError", "Http Json Error");
        }

        Call call = httpClient.newCall(requestBuilder.build());
        // Stored before enqueue, so that cancel can find the call before it has started; reusing a
        // key replaces the earlier Call in the map.
        mRequestList.put(requestKey, call);
        call.enqueue(new PostJsonCallback(requestKey, listener));
    }

    /**
     * Turns I/O failures into numeric codes that reach the listener as the error string: TIMEOUT
     * becomes "1001", CANCEL "1002", and anything unmatched falls to OTHER as "1100".
     */
    protected enum ERROR_CODE {
        NOT_ERROR(0, null), TIMEOUT(1001, null), CANCEL(1002, null), UNKNOWN_HOST(1003, null),
        PROTOCOL(1004, null), CONNECTION_SHUTDOWN(1005, null), INTERRUPED(1006, null),
        EOF(1007, null), STREAM_RESET(1008, null), CONNECTION＿FAILED(1009, null), OTHER(1100, null);

        private int code;
        private Exception e;

        ERROR_CODE(int code, Exception e) {
            this.code = code;
            this.e = e;
        }

        /**
         * The checks run in order and the first match wins. SocketTimeoutException is tested
         * before its superclass InterruptedIOException, so a timeout maps to TIMEOUT, not
         * INTERRUPED. The "Canceled" message is checked only after every type test fails.
         */
        static ERROR_CODE getErrorCode(IOException e) {
            ERROR_CODE ec = OTHER;
            ec.setException(e);

            String errorMessage = e.getMessage();
            if (e instanceof SocketTimeoutException) {
                ec = TIMEOUT;
            } else if (e instanceof UnknownHostException) {
                ec = UNKNOWN_HOST;
            } else if (e instanceof ProtocolException) {
                ec = PROTOCOL;
            } else if (e instanceof ConnectionShutdownException) {
                ec = CONNECTION_SHUTDOWN;
            } else if (e instanceof InterruptedIOException) {
                ec = INTERRUPED;
            } else if (e instanceof EOFException) {
                ec = EOF;
            } else if (e instanceof StreamResetException) {
                ec = STREAM_RESET;
            } else if (e instanceof ConnectException) {
                ec = CONNECTION＿FAILED;
            } else if( errorMessage != null && errorMessage.equals("Canceled")) {
                ec = CANCEL;
            }
            return ec;
        }

        String getCodeString() {
            return String.valueOf(this.code);
        }
        String getMessage() {
            return this.e.getMessage();
        }
        void setException(Exception e) {
            this.e = e;
        }
        /**
         * Every code except NOT_ERROR and TIMEOUT counts as a network error, so a timeout sets
         * only the timeout flag, and a cancel sets only the network flag.
         */
        boolean isNetworkError() {
            boolean isError = true;
            switch(this) {
                case NOT_ERROR:
                case TIMEOUT:
                    isError = false;
                    break;
                default:
                    break;
            }
            return isError;
        }
        boolean isTimeoutError() {
            boolean isError = false;
            switch(this) {
                case TIMEOUT:
                    isError = true;
                    break;
                default:
                    break;
            }
            return isError;
        }

        /**
         * Only the numeric code goes into the message, e.g. "1003" for an unknown host; the
         * exception text is left out.
         */
        String getErrorMessage() {
            StringBuilder builder = new StringBuilder();
            builder.append(getCodeString());
            return builder.toString();
        }
    }

    /**
     * Wraps the body bytes handed to the listener; these are empty, never null, when there is no
     * body or the request failed.
     */
    class ResultData {
        byte[] result;

        private ResultData(byte[] result) {
            this.result = result;
        }
    }

    /**
     * Bound to one request key and listener; each callback method reports once and then removes
     * the key.
     */
    class PostJsonCallback implements Callback {
        private String requestKey;
        private NetworkListener listener;

        PostJsonCallback(String requestKey, NetworkListener listener) {
            this.requestKey = requestKey;
            this.listener = listener;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // A failure before any response is reported with code 0, an empty header string and an
            // empty body.
            // A call cancelled while in flight fails with "Socket closed", not "Canceled".
            ERROR_CODE ec = call.isCanceled() ? ERROR_CODE.CANCEL : ERROR_CODE.getErrorCode(e);
            boolean isTimeOutError = ec.isTimeoutError();
            boolean isNetworkError = ec.isNetworkError();
            String errorMsg = ec.getErrorMessage();
            ResultData resultData = new ResultData(new byte[0]);
            listener.postJsonCallback(requestKey, 0, "", resultData, isTimeOutError, isNetworkError, errorMsg);
            removeRequestList(requestKey);
        }

        /**
         * Every HTTP status, including 4xx and 5xx, arrives here with both error flags false and
         * the status as the error string, e.g. "404". Only a failure while reading the body
         * replaces the flags and the string with an ERROR_CODE result, and the status code is
         * still passed on.
         */
        @Override
        public void onResponse(Call call, Response response) {
            // 応答コード
            final int responseCode = response.code();

            boolean isTimeOutError = false;
            boolean isNetworkError = false;
            String errorString = String.valueOf(responseCode);
            byte[] resultData = new byte[0];
            try{
                ResponseBody responseBody = response.body();
                if(responseBody != null) {
                    // Reads the whole body into memory and closes it, which also releases the
                    // response.
                    resultData = responseBody.bytes();
                }
            } catch (IOException e) {
                ERROR_CODE ec = ERROR_CODE.getErrorCode(e);
                isTimeOutError = ec.isTimeoutError();
                isNetworkError = ec.isNetworkError();
                errorString = ec.getErrorMessage();
            }
            ResultData data = new ResultData(resultData);

            try {
                JSONObject json = new JSONObject();
                // Headers go to the listener as a JSON object of name to value; for a name sent
                // more than once, response.header returns only the last value.
                for (String name : response.headers().names()) {
                    json.put(name, response.header(name));
                }
                listener.postJsonCallback(requestKey, responseCode, json.toString(), data, isTimeOutError, isNetworkError, errorString);
                removeRequestList(requestKey);
            }catch(JSONException e) {
                Log.e("HttpHeadJsonError", "Http Json Error");
                // If building the header JSON fails, the result is still delivered, with an empty
                // header string.
                listener.postJsonCallback(requestKey, responseCode, "", data, isTimeOutError, isNetworkError, errorString);
                removeRequestList(requestKey);
            }
        }
    }
}
