/*
 * Hashes the app's signing certificate into a lowercase hex string. The constructor reads the
 * package's first signature, parses it as an X.509 certificate and keeps its encoded bytes. Any
 * failed step returns early and leaves the bytes null, which available reports. get digests those
 * bytes with md5, sha1 or sha256, and close drops them.
 */
package com.mellelia.jackpot;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignGenerator {
    /**
     * The certificate's encoded bytes; null when loading failed or after close.
     */
    private byte[] mBytes;

    private SignGenerator() {
        final Context context = UnityPlayer.currentActivity;

        final PackageInfo info;
        try {
            final PackageManager pm = context.getPackageManager();
            info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (final PackageManager.NameNotFoundException ignore) { return;  }

        Signature signature = null;

        final Signature[] signatures = info.signatures;
        // Only the first signature is used; any others are ignored.
        if (signatures != null && signatures.length > 0) {
            signature = signatures[0];
        }

        if (signature == null) { return; }

        final byte[] bytes = signature.toByteArray();
        if (bytes == null) { return; }

        final InputStream stream = new ByteArrayInputStream(bytes);

        CertificateFactory factory = null;
        try {
            factory = CertificateFactory.getInstance("X509");
        } catch (final CertificateException ignore) { }
        if (factory == null) { return; }

        final X509Certificate cert;
        try {
            cert = (X509Certificate)factory.generateCertificate(stream);
        } catch (final CertificateException ignore) { return; }
        if (cert == null) { return; }

        try {
            mBytes = cert.getEncoded();
        } catch (final CertificateEncodingException ignore) { }
    }

    public static SignGenerator open() {
        return new SignGenerator();
    }

    public boolean available() {
        return mBytes != null;
    }

    public void close() {
        mBytes = null;
    }

    // type: 0=md5, 1=sha1, 2=sha256
    public String get(final int type) {
        // The bytes are kept rather than streamed, so get can be called many times with different
        // types until close.
        String result = null;

        if (available()) {
            MessageDigest digest = null;
            try {
                // Any type other than 0 or 1 selects sha256.
                if (type == 0) {
                    digest = MessageDigest.getInstance("md5");
                } else if (type == 1) {
                    digest = MessageDigest.getInstance("sha1");
                } else {
                    digest = MessageDigest.getInstance("sha256");
                }
            } catch (final NoSuchAlgorithmException ignore) { }

            if (digest != null) {
                final byte[] generated = digest.digest(mBytes);
                BigInteger val = new BigInteger(1, generated);
                // Two hex digits per byte keep leading zeros: sha1 gives 20 bytes, the format
                // "%040X" and 40 characters.
                final String format = "%0" + (generated.length << 1) + "X";
                result = String.format(format, val).toLowerCase();
            }
        }

        return result;
    }
}
