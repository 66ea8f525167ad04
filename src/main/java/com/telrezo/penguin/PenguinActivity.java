/*
 * Hosts the game: it loads a native library, turns SDK callbacks into Unity messages for the
 * AvalonSupport object, and forwards each lifecycle event to the SDK. onCreate fixes the order:
 * native asset setup, the PenguinSupport reference, crash reporting, self, the listener, SDK init
 * and onCreate, then ArchiverManager init. showProgressDialog and hideProgressDialog share the
 * loadingDialog field.
 */
package com.telrezo.penguin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import com.zenrezo.sdk.AvalonSDK;
import com.zenrezo.sdk.IAvalonSDKListener;
import com.zenrezo.sdk.ILoadingActivity;
import com.zenrezo.sdk.InitResult;
import com.zenrezo.sdk.PayResult;
import com.zenrezo.sdk.utils.LogUtils;
import com.zenrezo.sdk.verify.AvalonToken;
import com.mellelia.jackpot.JackpotActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayer;
import com.telrezo.penguin.utils.ArchiverManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PenguinActivity extends JackpotActivity implements ILoadingActivity
{
  /**
   * Holds the instance whose onCreate ran last; null before any onCreate, and returned by getSelf.
   */
  static PenguinActivity self;
  /**
   * Non-null while a dialog from showProgressDialog is outstanding; only hideProgressDialog clears
   * it.
   */
  private ProgressDialog loadingDialog=null;

  @SuppressWarnings("unchecked")
  @Override
  protected Class[] getDefaultClasses()
  {
    // An empty array, so this override supplies no classes to the superclass.
    return new Class[]{};
  }

  static
  {
    // Runs once at class initialization, so the native initreadFromAssets is bound before onCreate
    // calls it.
    System.loadLibrary("rsnative");
  }

  public static  PenguinActivity getSelf(){
    return self;
  }
  public native void initreadFromAssets(AssetManager asset);

  @Override
  protected void onCreate ( Bundle savedInstanceState )
  {
    super.onCreate ( savedInstanceState );
    initreadFromAssets(this.getAssets());
    // PenguinSupport keeps this activity for its static helpers that need a context.
    PenguinSupport.Init(this);
    CrashReport.initCrashReport(getApplicationContext());
    self=this;
    // Registered before init below, so results reported during init already have a listener.
    AvalonSDK.getInstance().setSDKListener(new IAvalonSDKListener() {
      @Override
      public void onInitResult(InitResult initResult)
      {
      }
      @Override
      public void onResult (int messageCode, String message ){

        // Unlike the other callbacks, this one hops threads through the SDK's runOnMainThread; it
        // only logs, code 8 logs nothing, and any code without a case logs the raw message.
        AvalonSDK.getInstance().runOnMainThread(new Runnable() {
          @Override
          public void run() {
            Log.d("AvalonSDK", "onResult:" + message);
            switch (messageCode) {
              case 1:
                LogUtils.i("初始化成功");
                break;
              case 2:
                LogUtils.i("初始化失败");
                break;
              case 5:
                LogUtils.i("登录失败");
                break;
              case 8:
                break;
              case 23:
                LogUtils.i("分享成功");
                break;
              case 24:
                LogUtils.i("分享失败");
                break;
              default:
                LogUtils.i(message);
            }
          }
        });
      }

      @Override
      public void onAuthResult(final AvalonToken authResult)
      {
        PenguinActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            try {
              // Unity gets these four fields under these exact key names, isSuceed spelling
              // included, for both success and failure.
              JSONObject json = new JSONObject();
              json.put("isSuceed", authResult.isSuc());
              json.put("userId", authResult.getUserID());
              json.put("userName", authResult.getUsername());
              json.put("token", authResult.getToken());

              if (authResult.isSuc()) {

                LogUtils.i("获取Token成功");
              } else {
                LogUtils.i("获取Token失败");
              }
              UnityPlayer.UnitySendMessage("AvalonSupport", "LoginCallBack", json.toString());
              Log.d("AvalonSDK", "CALL UNITY END!!");
            } catch (JSONException e) {
              // If any put throws, nothing is sent, so Unity gets no LoginCallBack for this
              // result.
              LogUtils.e("error AvalonVerify.parseAuthResult", e);
            }
          }
            });
      }

      @Override
      public void onPayResult(final PayResult payResult)
      {
        PenguinActivity.this.runOnUiThread(new Runnable() {
          @Override
            public void run() {
              try {
                JSONObject json = new JSONObject();
                json.put("isSuceed", payResult.isSuc());
                // Only failures add extra, so a successful payment sends just {"isSuceed":true}.
                if (!payResult.isSuc()) {
                  json.put("extra", payResult.getFailRes());
                  LogUtils.i("支付失败,商品:"+payResult.getProductID()+"失败原因："+payResult.getFailRes());
                }
                UnityPlayer.UnitySendMessage("AvalonSupport", "PayCallBack", json.toString());
              } catch (JSONException e) {
                // A JSON failure here skips the send, leaving Unity without a PayCallBack.
                e.printStackTrace();
              }
            }
        });
      }

      @Override
      public void onLogout()
      {
        // Logout is only logged; Unity is not told.
        PenguinActivity.this.runOnUiThread(new Runnable() {
          @Override
            public void run() {
            LogUtils.i("个人中心退出帐号成功");
          }
        });
      }

        @Override
        public void onSwitchAccount() {
            // The parameterless overload only logs; the token overload below is the one that
            // notifies Unity.
            PenguinActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i("切换帐号成功");
                }

            });
        }
      // 切换帐号回调，成功时通知Unity
      @Override
      public void onSwitchAccount(final String token)
      {
        PenguinActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            LogUtils.i("切换帐号callback");
            // The literal fail is the only value held back; any other token, null included, is
            // forwarded as is.
            if (!"fail".equals(token)) {
              UnityPlayer.UnitySendMessage("AvalonSupport", "OnChangeAccount", token);
            }
          }
        });
      }

      // 登录结果，失败时通知Unity
      @Override
      public void onLoginResult(final String msg)
      {
        Log.d("AvalonSDK", "The sdk login result is " + msg);
        PenguinActivity.this.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Only the exact string fail sends SdkLoginFail, with an empty argument; any other msg
            // sends nothing from here.
            if ("fail".equals(msg)) {
              LogUtils.i("登录失败" + msg);
              UnityPlayer.UnitySendMessage("AvalonSupport", "SdkLoginFail", "");
            }
          }
        });
      }

    });
    // init and onCreate run only after the listener is set; ArchiverManager is initialized last,
    // and PenguinSupport's resource helpers use that instance.
    AvalonSDK.getInstance().init(this);
    AvalonSDK.getInstance().onCreate();
    ArchiverManager.getInstance().init(this);
  }

  protected void onPause() {
    // Each lifecycle override runs super first and then forwards the same event to the SDK.
    super.onPause();
    AvalonSDK.getInstance().onPause();
  }

  protected void onDestroy()
  {
    super.onDestroy();
    AvalonSDK.getInstance().onDestroy();
  }

  protected void onRestart() {
    super.onRestart();
    AvalonSDK.getInstance().onRestart();
  }

  protected void onStart() {
    super.onStart();
    AvalonSDK.getInstance().onStart();
  }

  protected void onResume() {
    super.onResume();
    AvalonSDK.getInstance().onResume();
  }

  protected void onStop() {
    super.onStop();
    AvalonSDK.getInstance().onStop();
  }

  public void onBackPressed() {
    // Here the SDK is told first, since the default super.onBackPressed finishes the activity.
    AvalonSDK.getInstance().onBackPressed();
    super.onBackPressed();
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    AvalonSDK.getInstance().onActivityResult(requestCode, resultCode, data);
  }

  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    AvalonSDK.getInstance().onNewIntent(intent);
  }

  @Override
  public void showProgressDialog(Activity _act, String msg){
    // Built only when none is outstanding; msg and _act of later calls are ignored until the field
    // is cleared.
    if(loadingDialog==null){
      loadingDialog=new ProgressDialog(_act);
      loadingDialog.setIndeterminate(true);
      // Cancelling hides the dialog but leaves loadingDialog set. Later show calls do nothing
      // until hideProgressDialog runs.
      loadingDialog.setCancelable(true);
      loadingDialog.setMessage(msg);
      loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
        }
      });
      loadingDialog.show();
    }
  }
  @Override
  public void hideProgressDialog (Activity _act){
    if(loadingDialog!=null){
      // Clearing the field lets the next showProgressDialog build a new dialog.
      loadingDialog.dismiss();
      loadingDialog=null;
    }
  }
}
