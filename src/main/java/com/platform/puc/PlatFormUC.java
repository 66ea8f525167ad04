/*
 * Connects the game's account layer (IUser on AvalonSDK) to UCGameSdk. The constructor first
 * registers activity callbacks, then runs a network check. Only with a network does it initialise
 * the UC SDK from the UC_APPID meta-data and launch data, create a main-thread handler and
 * register the event receiver. The receiver turns UC events into Avalon results: login success
 * passes the sid, login failure starts a new login, init failure reruns the check, exit ends the
 * process, and a cancelled payment reports a failed PayResult. submitExtraData sends role data and
 * keeps the role's creation time in per-role preferences.
 */
package com.platform.puc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.zenrezo.sdk.AvalonSDK;
import com.zenrezo.sdk.IActivityCallback;
import com.zenrezo.sdk.IUser;
import com.zenrezo.sdk.PayResult;
import com.zenrezo.sdk.UserExtraData;
import com.zenrezo.sdk.plugin.AvalonUser;
import com.zenrezo.sdk.utils.LogUtils;
import com.platform.puc.util.APNUtil;

public class PlatFormUC implements IUser {
    //是否横屏
    private Boolean isLandScape;
    /**
     * Main-looper handler the receiver uses to run login results on the UI thread. It is only
     * created when a network is present.
     */
    private Handler handler;

    public PlatFormUC(Activity activity){
        AvalonSDK.getInstance().setActivityCallback(new IActivityCallback() {
            public void onNewIntent(Intent intent) {}
            public void onStart() {}
            public void onStop() {}
            public void onResume() {}
            public void onBackground(String s) {}
            public void onForeground(){}
            public void onPause() {}
            public void onDestroy(){}
            public void onRestart(){}
            public void onBackPressed() {}
            public void onCreate() {
                //游戏界面被带到前台时，结束当前游戏界面
                if((AvalonSDK.getInstance().getContext().getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
                    AvalonSDK.getInstance().getContext().finish();
                }
            }
            public void onActivityResult(int requestCode, int resultCode, Intent data){
                // Back from the settings screen that the no-network dialog opened: check again.
                if (requestCode == 0) {
                    ucNetAndInit(AvalonSDK.getInstance().getContext());
                }
            }
        });
        // The activity is passed in, but ucNetAndInit works on AvalonSDK's current activity.
        ucNetAndInit(activity);
    }

    /**
     * 初始化网络判断
     */
    private void ucNetAndInit(Activity activity){
        isLandScape = AvalonSDK.getInstance().isLandScape(); //判断游戏方向
        final Activity ctx = AvalonSDK.getInstance().getContext();
        // Without a network, only the dialog is shown; its settings screen leads back here through
        // onActivityResult. SDK init, the handler and the receiver are set up only in the else
        // branch.
        if (!APNUtil.isNetworkAvailable(ctx)) {
            AlertDialog.Builder networkDialog = new AlertDialog.Builder(ctx);
            networkDialog.setMessage("网络未连接,请设置网络");
            networkDialog.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Request code 0 opens the system settings. onActivityResult checks for that
                    // code to run the network check again.
                    Intent intent = new Intent("android.settings.SETTINGS");
                    ctx.startActivityForResult(intent,0);
                }
            });
            networkDialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // "Exit" ends the whole process immediately.
                    System.exit(0);
                }
            });
            networkDialog.show();
        } else {
            //网络通，跳转UCSDK初始化方法
            ucSdkInit();
            handler = new Handler(Looper.getMainLooper());
            LogUtils.i("OnInitSdkEnd");
            UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
        }

    }
    //UC的初始化功能
    private void ucSdkInit(){
        // Stays 0 if the package lookup fails. Bundle.getInt also gives 0 when UC_APPID is absent.
        int cpId = 0;
        try {
            ApplicationInfo appInfo = AvalonSDK.getInstance().getContext().getPackageManager()
                    .getApplicationInfo(AvalonSDK.getInstance().getContext().getPackageName(), PackageManager.GET_META_DATA);
            cpId = appInfo.metaData.getInt("UC_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Intent intent=AvalonSDK.getInstance().getContext().getIntent();

        // Launch data comes from the intent's data URI, or from its "data" extra when that is
        // empty, and it may end up null.
        String data=intent.getDataString();

        if (TextUtils.isEmpty(data)){
            data =intent.getStringExtra("data");
        }

        LogUtils.i("appid is :"+ cpId);
        ParamInfo gameParamInfo = new ParamInfo();

        gameParamInfo.setGameId(cpId);

        //设置横竖屏
        gameParamInfo.setOrientation( isLandScape ?  UCOrientation.LANDSCAPE : UCOrientation.PORTRAIT);
        SDKParams sdkParams = new SDKParams();
        sdkParams.put("gameParams", gameParamInfo);
        sdkParams.put("pullup_info",data);

        try {
            // A missing-activity error is only printed, and the steps after this call still run.
            UCGameSdk.defaultSdk().initSdk(AvalonSDK.getInstance().getContext(), sdkParams);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    SDKEventReceiver receiver = new SDKEventReceiver(){
        // 初始化成功
        @Subscribe(event = 1)
        private void onInitSucc() {
            handler.post(new Runnable() {
                public void run() {
                }
            });
        }

        // 初始化失败
        @Subscribe(event = 2)
        private void onInitFailed(String msg) {
            // Runs the whole network check and initSdk again.
            ucNetAndInit(AvalonSDK.getInstance().getContext());
        }
        // 登录成功
        @Subscribe(event = 4)
        private void onLoginSucc(final String sid){
            // The sid is the login result Avalon receives, delivered on the main thread.
            handler.post(new Runnable() {
                public void run() {
                    AvalonSDK.getInstance().onLoginResult(sid);
                }
            });
        }


        // 登录失败,重新登录
        @Subscribe(event = 5)
        private void onLoginFailed(String param) {
            // A failed login starts a new one straight away.
            AvalonUser.getInstance().login();
        }



        // 登出成功
        @Subscribe(event = 13)
        private void onLogoutSucc(){
        }

        // 登出失败
        @Subscribe(event = 14)
        private void onLogoutFailed(){

        }



        // 取消退出游戏
        @Subscribe(event = 16)
        private void onExitCanceled(String msg){
        }

        // 退出游戏,结束界面并结束进程
        @Subscribe(event = 15)
        private void onExit(String msg) {
            AvalonSDK.getInstance().getContext().finish();
            // Kills its own process after finishing the activity.
            android.os.Process.killProcess(android.os.Process.myPid());
        }


        //   支付
        // 用户退出支付，按支付失败返回
        @Subscribe(event = 8)
        private void onPayUserExit(OrderInfo orderInfo) {
            // Leaving the payment counts as a failed payment with reason "unknown" and keeps the
            // order id and amount.
            PayResult payResult = new PayResult();
            payResult.setOrderId(orderInfo.getOrderId());
            payResult.setOrderAmount(orderInfo.getOrderAmount());
            payResult.setSuc(false);
            payResult.setFailRes("unknown");
            AvalonSDK.getInstance().onPayResult(payResult);
        }

        // 订单创建成功
        @Subscribe(event = 7)
        private void onCreateOrderSucc(OrderInfo orderInfo) {

        }

    };

    @Override
    public void login() {
        try {
            // Either exception reports "fail" through onLoginResult, the same call that receives
            // the sid on success.
            UCGameSdk.defaultSdk().login(AvalonSDK.getInstance().getContext(), null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            AvalonSDK.getInstance().onLoginResult("fail");
        } catch (AliNotInitException e) {
            e.printStackTrace();
            AvalonSDK.getInstance().onLoginResult("fail");
        }
    }

    @Override
    public void loginCustom(String s) {

    }

    @Override
    public void switchLogin() {
    }

    @Override
    public void logout() {
        try {
            // Logout errors are only printed. Nothing is reported to Avalon.
            UCGameSdk.defaultSdk().logout(AvalonSDK.getInstance().getContext(), null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        } catch (AliNotInitException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSupportMethod(String s) {
        // Returns false for any method name.
        return false;
    }

    @Override
    public void exit() {
        try {
            // Any exception from the exit call is only printed.
            UCGameSdk.defaultSdk().exit(AvalonSDK.getInstance().getContext(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void realNameRegister() {

    }

    @Override
    public void queryAntiAddiction() {

    }

    @Override
    public void submitExtraData(UserExtraData userExtraData) {

        SDKParams extraInfo = new SDKParams();
        //角色ID，角色名字，角色当前的等级
        extraInfo.put("roleId", userExtraData.getRoleID());
        extraInfo.put("roleName", userExtraData.getRoleName());
        // The role level arrives as a string and must parse as a long. A NumberFormatException is
        // not caught here.
        extraInfo.put("roleLevel", Long.parseLong(userExtraData.getRoleLevel()));

        /*——————————————————角色创建时间（首次提交时保存），区服ID——————————————————————*/
        long createTime = 0L;
        // Preferences are kept per user, server and role. The first non-zero creation time is
        // stored and reused on every later submit of that role. A stored 0 counts as unset, so the
        // value is read again next time.
        SharedPreferences usrInfoPre = AvalonSDK.getInstance().getContext().getSharedPreferences(
                "User_" + AvalonSDK.getInstance().getUToken().getUserID()
                        + "_" + userExtraData.getServerID() + "_" + userExtraData.getRoleID(), Context.MODE_PRIVATE
        );
        createTime = usrInfoPre.getLong("CreateTime", 0L);
        if(createTime == 0L){
            createTime = userExtraData.getRoleCreateTime();
            SharedPreferences.Editor editor = usrInfoPre.edit();
            editor.putLong("CreateTime", createTime);
            // commit writes synchronously, so the stored time is in place before the submit.
            editor.commit();
        }

        extraInfo.put("roleCTime", createTime);
        // The server ID is sent as a string.
        extraInfo.put("zoneId", Integer.toString(userExtraData.getServerID()));
        extraInfo.put("zoneName", userExtraData.getServerName());

        /*——————————————————角色等级变化时间————————————————*/
        long lvMtime = userExtraData.getRoleLvChangeTime();
        // A level-change time of 0 means none, and the key is left out.
        if(lvMtime != 0L){
            extraInfo.put("roleLevelMTime", lvMtime);
        }
        // Submit failures are ignored and nothing is reported back.
        try {
            UCGameSdk.defaultSdk().submitRoleData(AvalonSDK.getInstance().getContext(), extraInfo);
        } catch (IllegalArgumentException ignored) {
        } catch (AliNotInitException ignored) {
        } catch (AliLackActivityException ignored) {
        }
    }
}
