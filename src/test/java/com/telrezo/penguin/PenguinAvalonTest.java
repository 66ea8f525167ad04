/*
 * Runs PenguinActivity under Robolectric against a local HTTP auth server on port 18765, started
 * once for the class, and checks login, pay, role data, network and exit flows by what they send
 * to the game. Results for the game appear as "UnitySendMessage AvalonSupport <method> <text>"
 * lines under the Unity log tag, so await idles the main looper and polls that log until the
 * wanted method shows up. The AvalonSDK and UCGameSdk tags expose the session id and the
 * parameters passed on, which the tests compare with the server's answer or the data submitted.
 */
package com.telrezo.penguin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;

import com.sun.net.httpserver.HttpServer;
import com.zenrezo.authserver.AuthServer;
import com.zenrezo.sdk.AvalonSDK;
import com.zenrezo.sdk.PayParams;
import com.zenrezo.sdk.UserExtraData;
import com.zenrezo.sdk.plugin.AvalonPay;
import com.zenrezo.sdk.plugin.AvalonUser;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

/** The Avalon SDK's jobs through PenguinActivity, the UC plug-ins and the auth server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PenguinAvalonTest {
    /**
     * Shared by every test; failedRefusedOrUnverifiedLoginIsNoSuccess stops it and replaces this
     * reference with a restarted server.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startAuthServer() throws Exception {
        server = AuthServer.start(18765);
    }

    @AfterClass
    public static void stopAuthServer() {
        server.stop(0);
    }

    private static PenguinActivity start() {
        return Robolectric.buildActivity(PenguinActivity.class).setup().get();
    }

    /** Runs the main looper until the game is sent the message, and returns its text. */
    private static String await(String method) throws InterruptedException {
        // Up to 500 rounds of idling plus a 10 ms sleep, about five seconds, because the answer
        // may come from another thread and reach the main looper later. The first matching line
        // wins, so an earlier message to the same method is returned unless the log has been
        // cleared.
        String prefix = "UnitySendMessage AvalonSupport " + method + " ";
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                if (item.msg.startsWith(prefix)) {
                    return item.msg.substring(prefix.length());
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + method);
    }

    @Test
    public void loginGivesTheUserOfTheSession() throws Exception {
        start();
        AvalonUser.getInstance().login();
        // The login result reaches the game as the JSON text of a LoginCallBack.
        JSONObject result = new JSONObject(await("LoginCallBack"));
        String sid = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AvalonSDK")) {
            if (item.msg.startsWith("The sdk login result is ")) {
                // Skips the fixed 24-character prefix "The sdk login result is " to get the
                // session id; if there are several such lines, the last one is kept.
                sid = item.msg.substring(24);
            }
        }
        // Asks the server directly what it answers for this session id, so the expected user comes
        // from the same source as the login.
        JSONObject user = new JSONObject(AuthServer.answer(sid)).getJSONObject("data");
        assertTrue(result.getBoolean("isSuceed"));
        assertEquals(user.getString("userID"), result.getString("userId"));
        assertEquals(user.getString("username"), result.getString("userName"));
        assertEquals(user.getString("token"), result.getString("token"));
        // The loading dialog was shown and is hidden again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedRefusedOrUnverifiedLoginIsNoSuccess() throws Exception {
        start();
        // A "fail" result sends SdkLoginFail with empty text and shows no loading dialog.
        AvalonSDK.getInstance().onLoginResult("fail");
        assertEquals("", await("SdkLoginFail"));
        assertNull(ShadowDialog.getLatestDialog());
        // An empty session id still gives a LoginCallBack, but without success.
        AvalonSDK.getInstance().onLoginResult("");
        assertFalse(new JSONObject(await("LoginCallBack")).getBoolean("isSuceed"));
        // Clears the log so that await cannot return the earlier LoginCallBack; with the server
        // stopped, checking the session fails.
        ShadowLog.clear();
        server.stop(0);
        try {
            AvalonSDK.getInstance().onLoginResult("sid");
            assertFalse(new JSONObject(await("LoginCallBack")).getBoolean("isSuceed"));
        } finally {
            // Restarted in finally so that later tests and stopAuthServer find a running server.
            server = AuthServer.start(18765);
        }
    }

    @Test
    public void payLeftUnpaidTellsTheGame() throws Exception {
        start();
        PayParams params = new PayParams();
        // The extension is a JSON string of the payment fields.
        params.setExtension("{\"amount\":\"6.00\",\"callbackInfo\":\"c\",\"accountId\":\"a\","
                + "\"signType\":\"MD5\",\"sign\":\"s\"}");
        AvalonPay.getInstance().pay(params);
        // When the pay flow ends with no payment made, the game gets isSuceed false with extra
        // "unknown".
        assertEquals("{\"isSuceed\":false,\"extra\":\"unknown\"}", await("PayCallBack"));
    }

    /** Logs in with the session id, submits role data and returns the params UC received. */
    private static String submit(String sid, String role, long createTime) throws Exception {
        // Clears the log first, so that both await and the UCGameSdk lookup see only this call's
        // lines; the first UCGameSdk line holds the submitted parameters.
        ShadowLog.clear();
        AvalonSDK.getInstance().onLoginResult(sid);
        await("LoginCallBack");
        UserExtraData data = new UserExtraData();
        data.setRoleID(role);
        data.setRoleName("n");
        data.setRoleLevel("3");
        data.setServerID(2);
        data.setServerName("s");
        data.setRoleCreateTime(createTime);
        // The level change time is always 100 below the create time.
        data.setRoleLvChangeTime(createTime - 100);
        AvalonUser.getInstance().submitExtraData(data);
        return ShadowLog.getLogsForTag("UCGameSdk").get(0).msg;
    }

    @Test
    public void roleDataKeepsTheFirstCreateTimeOfTheUser() throws Exception {
        start();
        // The first submit for user "a" and role "r" sends roleCTime=100 and zoneId=2 from the
        // server id, with no level change time.
        String first = submit("a", "r", 100);
        assertTrue(first, first.contains("roleCTime=100") && first.contains("zoneId=2"));
        assertFalse(first.contains("roleLevelMTime"));
        // A repeat with create time 200 still sends 100, and adds roleLevelMTime=100 (200 − 100).
        String again = submit("a", "r", 200);
        assertTrue(again, again.contains("roleCTime=100") && again.contains("roleLevelMTime=100"));
        // User "b" gets its own 300 and role "r2" its own 400, so the kept create time depends on
        // both user and role.
        assertTrue(submit("b", "r", 300).contains("roleCTime=300"));
        // The user's second role has its own create time.
        assertTrue(submit("a", "r2", 400).contains("roleCTime=400"));
    }

    @Test
    public void noNetworkOffersTheSettingsAndInitsOnReturn() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network makes the activity start with the no-network dialog.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        PenguinActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button starts the system settings screen for a result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.SETTINGS", started.intent.getAction());

        // The user turns the network on and comes back.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Coming back from settings with the network up makes the activity run SDK init, logged as
        // OnInitSdkEnd, even with RESULT_CANCELED.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowLog.getLogsForTag("AvalonSDK").stream().anyMatch(item -> item.msg.equals("OnInitSdkEnd")));
    }

    @Test
    public void broughtToFrontFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PenguinActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // An activity launched with FLAG_ACTIVITY_BROUGHT_TO_FRONT is already finishing after
        // create, so only create() is run.
        assertTrue(Robolectric.buildActivity(PenguinActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void exitFinishesAndEndsTheProcess() {
        PenguinActivity activity = start();
        assertFalse(activity.isFinishing());
        AvalonUser.getInstance().exit();
        // exit() finishes the activity and kills the process through work on the main looper,
        // hence the idle; ShadowProcess records the kill instead of ending the test process.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
