// Stand-in for inaka's KillerTask (JitPack, not served here): runs its task off the UI thread and hands the result or the error back on it.
package com.inaka.killertask;

import android.os.AsyncTask;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class KillerTask<T> extends AsyncTask<Void, Void, T> {
    private final Function0<T> task;
    private final Function1<? super T, ?> onSuccess;
    private final Function1<? super Exception, ?> onFailed;
    private Exception exception;

    public KillerTask(Function0<T> task, Function1<? super T, ?> onSuccess, Function1<? super Exception, ?> onFailed) {
        this.task = task;
        this.onSuccess = onSuccess;
        this.onFailed = onFailed;
    }

    public KillerTask(Function0<T> task, Function1<? super T, ?> onSuccess) {
        this(task, onSuccess, e -> null);
    }

    @Override
    protected T doInBackground(Void... params) {
        try {
            return task.invoke();
        } catch (Exception e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        if (exception != null) onFailed.invoke(exception);
        else onSuccess.invoke(result);
    }

    public void go() {
        execute();
    }

    public void cancel() {
        cancel(true);
    }
}
