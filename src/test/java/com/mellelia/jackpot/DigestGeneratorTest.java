/*
 * Checks that AssetsDigestGenerator and SignGenerator each return three hex digests by index 0 to
 * 2, one set for an asset file and one for the app's signing certificate. The expected strings are
 * 32, 40 and 64 hex characters long, so the indexes give digests of 16, 20 and 32 bytes. The
 * certificate case must install the DER bytes as the package's signature before SignGenerator.open
 * runs.
 */
package com.mellelia.jackpot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;

import com.telrezo.penguin.PenguinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DigestGeneratorTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set-up activity;
     * signingCertificateDigests uses its package manager and package name.
     */
    private final Activity activity = Robolectric.buildActivity(PenguinActivity.class).setup().get();

    @Test
    public void assetDigests() {
        // abc.txt holds "abc", whose digests are the published test vectors.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AssetsDigestGenerator.open("abc.txt").get(0));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", AssetsDigestGenerator.open("abc.txt").get(1));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                AssetsDigestGenerator.open("abc.txt").get(2));
        AssetsDigestGenerator missing = AssetsDigestGenerator.open("missing.txt");
        // A missing asset does not throw: it reports itself unavailable, and index 0 gives null
        // instead of a digest.
        assertFalse(missing.available());
        assertNull(missing.get(0));
    }

    @Test
    public void signingCertificateDigests() throws Exception {
        // sign.der: a self-signed certificate; the digests are openssl's of the file.
        byte[] der = getClass().getResourceAsStream("sign.der").readAllBytes();
        // Replaces the installed package's signatures with exactly one, built from the DER bytes,
        // so the digests below can only come from this certificate.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .signatures = new Signature[] { new Signature(der) };
        SignGenerator sign = SignGenerator.open();
        assertEquals("3d4fa792f27945d61460f4f957b9a0d4", sign.get(0));
        assertEquals("4332ee32125a11cb76814e5c740646cb48bf4cee", sign.get(1));
        assertEquals("a7943ac1f70e7c603fb4bada9417542129d3a3a2b92e2073f7eef41fb16724f2", sign.get(2));
    }
}
