/*
 * AsyncTask with an empty background step; execution() runs it on the shared THREAD_POOL_EXECUTOR
 * from Honeycomb on, and with plain execute() below that.
 */
package com.dorlevel.idujing.base;

import android.os.AsyncTask;
import android.os.Build;

public class BaseTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    public void execution() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            execute();
        } else {
            executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
