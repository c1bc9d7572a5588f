/*
 * Wraps Android's AsyncTask so that the caller supplies the pre-execute, background and
 * post-execute steps through a callback object. query builds a task, stores its first parameter as
 * the update type and starts it at once. The callback's doInBackground gets every parameter on the
 * background thread. Its onPostExecute gets the result together with that stored first parameter.
 * Without a callback, each step does nothing and the result is null.
 */
package com.oppo.widget.smallweather.database;

import android.os.AsyncTask;

public class AsyncSQLTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    
    private static final String TAG = AsyncSQLTask.class.getName();
    
    private IAsyncTaskCallbacks<Params, Progress, Result> mAsyncTaskCallbacks = null;
    
    public enum UpdateType {
        INIT_LOAD,
        SHOW_PRE,
        SHOW_NXT
    }
    
    public interface IAsyncTaskCallbacks<Params, Progress, Result> {
        void onPreExecute();
        Result doInBackground(Params... args);
        void onPostExecute(Result result, Params updateType);
    }
    
    public Params updateType = null;

    private AsyncSQLTask(IAsyncTaskCallbacks<Params, Progress, Result> callback, Params updateType) {
        mAsyncTaskCallbacks = callback;
        this.updateType = updateType;
    }
    
    public static <Params, Progress, Result> AsyncSQLTask<Params, Progress, Result> query(
        IAsyncTaskCallbacks<Params, Progress, Result> callback, Params... params) {
        // At least one parameter is required, because the first one becomes updateType. For
        // example, query(cb, UpdateType.INIT_LOAD) hands INIT_LOAD back in onPostExecute.
        AsyncSQLTask<Params, Progress, Result> task = new AsyncSQLTask<Params, Progress, Result>(callback, params[0]);
        // AsyncTask requires execute to be called on the main thread, and a task instance can run
        // only once.
        task.execute(params);
        return task;
    }
    
    protected void onPreExecute() {
        if (mAsyncTaskCallbacks != null) {
            mAsyncTaskCallbacks.onPreExecute();
        }
        super.onPreExecute();
    }
    
    protected Result doInBackground(Params... args) {
        Result result = null;
        if (mAsyncTaskCallbacks != null) {
            result = mAsyncTaskCallbacks.doInBackground(args);
        }
        return result;
    }
    
    protected void onPostExecute(Result result) {
        if (mAsyncTaskCallbacks != null) {
            mAsyncTaskCallbacks.onPostExecute(result, updateType);
        }
        super.onPostExecute(result);
    }
}
