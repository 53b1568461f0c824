// Stand-in for the HMF tasks API's TaskCompletionSource (library not served by any registry).
package com.huawei.hmf.tasks;

/** Completes its task once; a second completion throws IllegalStateException. */
public class TaskCompletionSource<T> {
    private final Task<T> task = new Task<>();

    public void setResult(T result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        if (e == null) {
            throw new NullPointerException("exception");
        }
        task.complete(null, e);
    }

    public Task<T> getTask() {
        return task;
    }
}
