/*
 * Offers static helpers that answer by return value, by UnitySendMessage to the
 * ThirdPlatformSupport object, or through a caller-supplied callback. Init must run first, as
 * PenguinActivity.onCreate does, because the helpers that read assets, check packages or register
 * push use the stored activity. Resource expansion and its state query delegate to the
 * ArchiverManager instance that the activity initializes.
 */
package com.telrezo.penguin;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;

import com.zenrezo.sdk.AvalonSDK;
import com.zenrezo.sdk.plugin.AvalonUser;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.unity3d.player.UnityPlayer;
import com.telrezo.penguin.utils.ArchiverManager;
import com.telrezo.penguin.utils.IArchiverListener;
import com.telrezo.penguin.utils.ResultData;
import com.telrezo.penguin.utils.StreamAssetLoadCallBack;
import com.telrezo.penguin.utils.ThreadPoolUtils;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 *
 *  这里封装了一些供Unity调用的平台支持函数
 */
public class PenguinSupport
{
    /**
     * Set only by Init; stays null until then.
     */
    static PenguinActivity act;
    // 摄像头是否可用
    public static boolean CameraIsCanUse() {
        // Probes by opening the default camera and writing its parameters back; any exception,
        // including the NullPointerException when Camera.open finds no back camera and returns
        // null, yields false.
        boolean isCanUse = true;
        Camera camera = null;
        try {
            camera = Camera.open();
            Camera.Parameters parameters = camera.getParameters();
            camera.setParameters(parameters);
        } catch (Exception e) {
            isCanUse = false;
        }

        if (camera != null) {
            try {
                // Releasing frees the camera for later use; a release failure still returns the
                // probe's answer.
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
                return isCanUse;
            }
        }
        return isCanUse;
    }
    // 展开
    public static void ExpandResource(String outdir){
        ArchiverManager.getInstance().expandResource(outdir, new IArchiverListener() {
            @Override
            public void onStartArchiver(String message) {

            }

            @Override
            public void onProgressArchiver(String message,int progress,int totalRes) {
                // Percent rounded up, e.g. progress 1 of totalRes 3 gives 33.3, sent as "34".
                int per = (int)Math.ceil(((double)progress/(double)totalRes)*100);
                UnityPlayer.UnitySendMessage("ThirdPlatformSupport", "OnResourceProgress", String.valueOf(per));
            }

            @Override
            public void onEndArchiver(String c,boolean success) {
                // Only the state string Complete sends OnResourceEnd; the success flag is not
                // read, and other states send nothing.
                if (c.equals("Complete")){
                    UnityPlayer.UnitySendMessage("ThirdPlatformSupport", "OnResourceEnd", "");
                }

            }
        });
    }

    // 获取需要展开的的资源是否存在
    public static long GetCanExpand(){
        return ArchiverManager.getInstance().getExpandState();
    }

    // 获取设备ID
    public static String GetAvalonDeviceID()
    {
        return AvalonSDK.getInstance().getDeviceID();
    }



        // 获取信鸽token
    public static String GetXgToken(){
        String xgToken= XGPushConfig.getToken(act);
        // A null push token falls back to the SDK device id; an empty token is returned as is.
        if( xgToken==null){
            Log.d("TPush","use avalon token");
            xgToken=AvalonSDK.getInstance().getDeviceID();
        }
        return xgToken;
    }

    // 初始化，保存Activity引用
    public static void Init(PenguinActivity act)
    {
        PenguinSupport.act = act;
    }


    // 获取目标SDK版本
    public static int GetTargetSdkVersion() {
        // Reads targetSdkVersion from the application the SDK holds, not from act.
        return AvalonSDK.getInstance().getApplication().getApplicationInfo().targetSdkVersion;
    }

    // 注册信鸽
    public static void RegisterXgPush(String msg)
    {
        // Both outcomes go to XgPushRegisterResult, so Unity tells them apart only by the literal
        // Failed versus the token text.
        XGPushManager.registerPush(act, msg,
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {

                        Log.i("TPush", "注册成功，设备token为："+data);
                        UnityPlayer.UnitySendMessage("ThirdPlatformSupport", "XgPushRegisterResult", data.toString());
                    }
                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        Log.e("TPush", "注册失败，错误码：" + errCode +",错误信息："+ msg);
                        UnityPlayer.UnitySendMessage("ThirdPlatformSupport", "XgPushRegisterResult", "Failed");
                    }
                });
    }
    /**
     * 判断是否安装了某软件
     * @param packName  包名
     * @return  是否安装包
     */
    public static boolean IsInstalledApp(String packName)
    {
        boolean flag = false;
        try {
            // The return inside finally makes the result false on NameNotFoundException and also
            // discards any other exception, such as one from a null act.
            flag = act.getPackageManager().getPackageInfo(packName,0) != null;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        finally {
            return flag;
        }
    }


    // 在后台线程读取Assets中的文件，通过回调返回数据，失败时返回空数据
    public static void GetFromAssetss(final String name,final String taskID,final StreamAssetLoadCallBack callBack){
        // Reads on a pool thread, so the callback runs on that thread, not the caller's.
        ThreadPoolUtils.getInstance().ThreadRun(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.i("[ReadingFromStreaming]", "start load file "+name);
                    InputStream input = act.getAssets().open(name);
                    int size = input.available();
                    Log.i("[ReadingFromStreaming]", String.valueOf(size));
                    // The buffer is sized from available(), and readFully fills exactly that many
                    // bytes or throws.
                    byte[] buffer = new byte[size];
                    new DataInputStream(input).readFully(buffer);
                    input.close();
                    callBack.postStreamCallBack(new ResultData(buffer),taskID);
                }
                catch (Exception e){
                    Log.i("[ReadingFromStreaming]", e.getMessage());
                    e.printStackTrace();
                    // Any failure, missing asset included, reports an empty array under the same
                    // taskID, so it looks like an empty file to the callback.
                    callBack.postStreamCallBack(new ResultData(new byte[0]),taskID);
                }
            }
        });
    }
    /**
     * 判断是否支持微信
     * @return  是否支持微信
     */
    public static boolean IsWeChatSupport()
    {
        // Returns the SDK user plugin's answer for the weixin key as is.
        return AvalonUser.getInstance().isSupport("weixin");
    }


}
