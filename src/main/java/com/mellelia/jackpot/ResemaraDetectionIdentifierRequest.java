/*
 * Builds an identifier from the Google Play advertising ID and the app's package name and hands it
 * to a Listener together with a result kind. createResemaraDetectionId does the work on a new
 * thread, so the listener is called on that background thread, once per call. It receives either
 * the MD5 hex of the joined strings or "" with a failure kind.
 */
package com.mellelia.jackpot;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class ResemaraDetectionIdentifierRequest {
    /**
     * Receives the id ("" on failure) and ResemaraDetectionIdResultKind.getKindInt().
     */
    public interface Listener {
        void onReceived(String resemaraDetectionId, int resultKind);
    }

    /**
     * May be null, in which case results are dropped.
     */
    private Listener mListener;

    public ResemaraDetectionIdentifierRequest(Listener listener) {
        mListener = listener;
    }

    /**
     * Returns 32 lowercase hex characters, or "" if hashing throws; the caller treats "" as a
     * failure.
     */
    private String md5(String text)
    {
        String p = "";

        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.reset();

            m.update(text.getBytes("UTF-8"));
            byte[] digest = m.digest();
            BigInteger bigInt = new BigInteger(1,digest);
            // toString(16) drops leading zero digits; a digest whose first byte is 0x0a gives 31
            // characters, so the loop pads it back to 32.
            String hashText = bigInt.toString(16);

            while(hashText.length() < 32 ){
                hashText = "0"+hashText;
            }

            p = hashText;
        } catch (Exception e) {
            Log.e(e.getMessage(), e);
        }
        return p;
    }

    private void sendMessage(String str, ResemaraDetectionIdResultKind resultKind) {
        if (mListener != null) {
            mListener.onReceived(str, resultKind.getKindInt());
        }
    }

    public void createResemaraDetectionId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The three Play services exceptions are caught before the general Exception, so
                // each maps to its own result kind.
                try {
                    // Google Play Services の広告IDを取得
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity.getApplicationContext());
                    String advertisingId = adInfo.getId();

                    final String packageName = UnityPlayer.currentActivity.getApplicationContext().getPackageName();
                    // The advertising ID and package name are joined with no separator before
                    // hashing.
                    String resemaraDetectionId = md5(advertisingId + packageName);

                    if (!resemaraDetectionId.isEmpty()) {
                        sendMessage(resemaraDetectionId, ResemaraDetectionIdResultKind.Succeeded);
                    } else {
                        sendMessage("", ResemaraDetectionIdResultKind.Failed);
                    }
                }
                catch (GooglePlayServicesNotAvailableException e) {
                    // Google Play Services が利用できない
                    sendMessage("", ResemaraDetectionIdResultKind.GooglePlayServicesNotAvailable);
                } catch (IOException e) {
                    // 通信中にIOエラーもしくは他の断続的なエラーが発生
                    sendMessage("", ResemaraDetectionIdResultKind.GooglePlayServicesDisconnect);
                }
                catch (GooglePlayServicesRepairableException  e) {
                    sendMessage("", ResemaraDetectionIdResultKind.GooglePlayServicesRepairable);
                }
                catch (Exception e) {
                    // Any other exception, including a runtime one from the lookup, maps to
                    // UnknownError.
                    sendMessage("", ResemaraDetectionIdResultKind.UnknownError);
                }
            }
        }).start();
    }
}
