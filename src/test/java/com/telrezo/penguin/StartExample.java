/*
 * Runs one full launch-and-login pass as a single Robolectric test. It starts the auth server on
 * the manifest's port, launches the launcher activity, and triggers login. It then drives the main
 * looper until the game receives LoginCallBack or about 10 s pass, and prints the game's messages.
 */
package com.telrezo.penguin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sun.net.httpserver.HttpServer;
import com.zenrezo.authserver.AuthServer;
import com.zenrezo.sdk.plugin.AvalonUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;

/**
 * The start, not one of the tests: Android (Robolectric here) launches the manifest's launcher
 * activity, the game's script logs in through AvalonUser against the auth stand-in at the
 * manifest's AVALON_AUTH_URL, and each message that the game received is printed.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The port comes from the manifest's meta-data, so the login requests reach this server.
        // AuthServer binds it on the loopback address.
        String authUrl = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("AVALON_AUTH_URL");
        HttpServer server = AuthServer.start(new URL(authUrl).getPort());
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> activity =
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Robolectric.buildActivity(activity, launch).setup();

            AvalonUser.getInstance().login();
            // 200 rounds of 50 ms give about 10 s. Idling the main looper delivers the sign-in
            // SDK's events, which are posted to the main thread.
            for (int i = 0; i < 200 && !received("LoginCallBack"); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                if (item.msg.startsWith("UnitySendMessage")) {
                    System.out.println(item.msg);
                }
            }
        } finally {
            // Stopping in finally frees the port even when launch or login throws. The argument 0
            // means there is no wait for open exchanges.
            server.stop(0);
        }
    }

    private static boolean received(String method) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // The spaces on both sides anchor the name in the "<object> <method> <payload>"
            // layout, so a method whose name merely contains it won't match.
            if (item.msg.contains(" " + method + " ")) {
                return true;
            }
        }
        return false;
    }
}
