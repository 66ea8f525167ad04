/*
 * Computes a lowercase hex digest of one file from the Unity activity's assets. open creates the
 * instance and tries to open the asset, and available reports whether that worked. get streams the
 * whole asset through the chosen digest, and close releases the stream. An asset that fails to
 * open leaves the stream null, so get then returns null rather than throwing.
 */
package com.mellelia.jackpot;

import android.content.res.AssetManager;

import com.unity3d.player.UnityPlayer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AssetsDigestGenerator implements Closeable {
    private InputStream mStream;

    /**
     * The open failure is swallowed, and the null stream is the only signal, read back through
     * available.
     */
    private AssetsDigestGenerator(final String path) {
        AssetManager assets = UnityPlayer.currentActivity.getAssets();
        try {
            mStream = assets.open(path);
        } catch (final IOException ignore) { }
    }

    public static AssetsDigestGenerator open(final String path) {
        return new AssetsDigestGenerator(path);
    }

    public boolean available() {
        return mStream != null;
    }

    @Override
    public void close() {
        if (mStream != null) {
            try {
                mStream.close();
            } catch (final IOException ignore) { }
            // Clearing the field makes a repeated close do nothing and makes available false
            // afterwards.
            mStream = null;
        }
    }

    // type: 0=md5, 1=sha1, 2=sha256
    public String get(final int type) {
        String result = null;

        if (available()) {
            MessageDigest digest = null;
            try {
                // Any type other than 0 or 1, such as 7, falls through to sha256.
                if (type == 0) {
                    digest = MessageDigest.getInstance("md5");
                } else if (type == 1) {
                    digest = MessageDigest.getInstance("sha1");
                } else {
                    digest = MessageDigest.getInstance("sha256");
                }
            } catch (final NoSuchAlgorithmException ignore) { }

            if (digest != null) {
                final byte[] buffer = new byte[8192];

                int read = 0;
                // Reads to the end of the stream, so the stream is used up, and a second get on
                // this instance finds no bytes left. A read error returns null partway through.
                while (read != -1) {
                    try {
                        read = mStream.read(buffer);
                    } catch (final IOException ignore) {
                        return result;
                    }

                    if (read > 0) {
                        digest.update(buffer, 0, read);
                    }
                }

                final byte[] generated = digest.digest();
                BigInteger val = new BigInteger(1, generated);
                // Two hex digits per byte keep leading zero bytes: md5 gives 16 bytes and the
                // format "%032X", and sha256 gives 32 bytes and "%064X".
                final String format = "%0" + (generated.length << 1) + "X";
                result = String.format(format, val).toLowerCase();
            }
        }

        return result;
    }
}
