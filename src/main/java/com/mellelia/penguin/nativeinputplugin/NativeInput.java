/*
 * A single full-screen View is laid over Unity's content view. It records every touch in a native
 * library and then hands the same event on to the other views. getInstance must run first: it
 * captures the Unity activity, creates the view and loads the library. Attach and Detach add and
 * remove the view on the UI thread, and Detach also clears the native touch state. onTouchEvent
 * flips the y axis to a bottom-left origin. It sends the affected pointers between lock() and
 * unlock(), then forwards the event to every sibling.
 */
package com.mellelia.penguin.nativeinputplugin;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

public class NativeInput extends View
{
    /**
     * Bit values passed to the native side as touchstate: 1 for a new finger, 2 while moving, 4
     * when lifted or cancelled.
     */
    private final int STATE_TRIGGER = 1;
    private final int STATE_HOLD = 2;
    private final int STATE_RELEASE = 4;

    /**
     * Set on the first getInstance call. The attach, detach and touch code all read views through
     * it.
     */
    private static Activity unityActivity = null;
    private static NativeInput instance = null;
    
    private NativeInput(Context context)
    {
        super(context);
    }

   
    public static void AttachNativeInput()
    {        
        Log.d("TEST_NATIVE_INPUT", "AttachNativeInput");
        // Calling getInstance first makes sure unityActivity is set before it is used below.
        final NativeInput me = NativeInput.getInstance();        
        unityActivity.runOnUiThread(new Runnable() {
            public void run() {
                ViewGroup view = unityActivity.findViewById(android.R.id.content);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                view.addView(me, params);
            }
        });
    }

    public static void DetachNativeInput()
    {
        Log.d("TEST_NATIVE_INPUT", "DetachNativeInput");
        final NativeInput me = NativeInput.getInstance();
        unityActivity.runOnUiThread(new Runnable() {
            public void run() {                
            	ViewGroup view = unityActivity.findViewById(android.R.id.content);                
                view.removeView(me);
                // Clears the native touches so none stay held after the overlay stops receiving
                // events.
                me.clearTouch();
            }
        });
    }
    
    public static NativeInput getInstance() {
        if (instance == null) {
            unityActivity = UnityPlayer.currentActivity;
            Context context = unityActivity.getApplicationContext();            
            // Uses the application context, not the activity, to build the view.
            instance = new NativeInput(context);
	        try {
	        	System.loadLibrary("NativeInput");
	        }
	        catch (UnsatisfiedLinkError e) {
	            String filespath = unityActivity.getFilesDir().getAbsolutePath();
	            // Strips the trailing "files" to reach the app data directory. Example:
	            // "/data/data/pkg/files" becomes "/data/data/pkg/lib/libNativeInput.so".
	            String libpath = filespath.substring(0, filespath.length() - "files".length());
	            try {
	                libpath += "lib/libNativeInput.so";
	                System.load(libpath);
	            }
	            catch (UnsatisfiedLinkError e2) {
	            }
	        }
        }
        return NativeInput.instance;
    }

    public double GetSystemTime() {
        // Uses the same uptime base as MotionEvent.getEventTime.
        return SystemClock.uptimeMillis();
    }
    
    public native void stockNativeTouch(long fingerId, float x, float y, int touchstate, double systemtime);
    public native void lock();
    public native void unlock();
    public native void clearTouch();

    public boolean onTouchEvent(MotionEvent event)
    {
        // By default every pointer is sent, which is the move case. Down and up narrow the range
        // to the one pointer that changed.
        int startindex = 0;
        int endindex = event.getPointerCount();

        //アクションを取得
        int action = event.getActionMasked();

        //操作しているポインタのインデックスを取得
        int index = event.getActionIndex();

        //状態を格納する変数
        int touchstate;

        switch(action){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                //指が新たに置かれた場合
                startindex = index;
                endindex = index+1;
                touchstate = STATE_TRIGGER;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                //指が離された場合
                startindex = index;
                endindex = index+1;
                touchstate = STATE_RELEASE;
                break;
            case MotionEvent.ACTION_MOVE:
                //何かしらの指が動いた場合
                touchstate = STATE_HOLD;
                break;
            // Outside touches fall through to default. They are neither recorded nor forwarded.
            case MotionEvent.ACTION_OUTSIDE:
                //画面外に出た場合
            default:
                return false;
        }

        float viewHeight = this.getHeight();
        float scaleX = this.getScaleX();
        float scaleY = this.getScaleY();

        // Brackets the batch so all pointers of this event are stored together on the native side.
        lock();
        for(int i=startindex;i<endindex;i++){

            //ステックする
            long id = event.getPointerId(i);
            float x = event.getX(i);
            float y = event.getY(i);
            x *= scaleX;
            // Flips y so 0 is the bottom edge. Example: with height 1920 and scale 1, y=100
            // becomes 1820.
            y = (viewHeight - y)*scaleY;

            stockNativeTouch(id, x, y, touchstate, event.getEventTime());


        }
        unlock();

        // Forwards the event to every other child of the content view. Skipping itself stops the
        // event from coming back to this method.
        ViewGroup view = unityActivity.findViewById(android.R.id.content);
        int childCount = view.getChildCount();
        for ( int i = 0; i < childCount ; ++i ) {
            View childView  = view.getChildAt(i);
            if ( childView == instance ) {
                continue;
            }
            childView.onTouchEvent(event);
        }

        // Returning true consumes the event, so this view keeps receiving the rest of the gesture.
        return true;
    }

}
