/*
 * Stand-in for the support library's AsyncTaskCompat, which support-compat dropped after 26.1.0
 * and which the 28.0.0 libraries this build uses no longer hold.
 */
package android.support.v4.os;

import android.os.AsyncTask;

public final class AsyncTaskCompat {

    /**
     * Runs the task on AsyncTask's thread pool, so tasks run side by side.
     */
    @SafeVarargs
    public static <Params, Progress, Result> AsyncTask<Params, Progress, Result> executeParallel(
            AsyncTask<Params, Progress, Result> task, Params... params) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
