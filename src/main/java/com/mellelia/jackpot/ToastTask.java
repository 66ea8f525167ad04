package com.mellelia.jackpot;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Keeps a toast on screen for a given time, longer than a single toast lasts, by showing it again
 * before it fades. The toast is hidden when the task is cancelled or its time is over.
 */
public class ToastTask extends AsyncTask<Void, Void, Void> {
    // Shorter than Toast.LENGTH_LONG (3.5 s), so the toast is shown again before it fades.
    private static final long INTERVAL = 3000;

    private final Toast mToast;

    private final long mMilliseconds;

    private ToastTask(final Toast toast, final long milliseconds) {
        mToast = toast;
        mMilliseconds = milliseconds;
    }

    public static ToastTask create(final Activity activity, final int stringId, final long milliseconds) {
        return new ToastTask(Toast.makeText(activity, stringId, Toast.LENGTH_LONG), milliseconds);
    }

    @Override
    protected void onPreExecute() {
        mToast.show();
    }

    @Override
    protected Void doInBackground(final Void... params) {
        for (long shown = 0; shown < mMilliseconds && !isCancelled(); shown += INTERVAL) {
            try {
                Thread.sleep(Math.min(INTERVAL, mMilliseconds - shown));
            } catch (final InterruptedException e) {
                // cancel(true) interrupts the sleep.
                break;
            }
            if (shown + INTERVAL < mMilliseconds) {
                publishProgress();
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(final Void... values) {
        mToast.show();
    }

    @Override
    protected void onPostExecute(final Void result) {
        mToast.cancel();
    }

    @Override
    protected void onCancelled() {
        mToast.cancel();
    }
}
