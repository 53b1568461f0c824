// Stand-in for the HMF tasks API's Task (library not served by any registry).
package com.huawei.hmf.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The outcome of an operation. Each listener runs once on its executor: when the task completes,
 * or at once when it already has.
 */
public class Task<T> {
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    Task() {
    }

    public Task<T> addOnSuccessListener(final Executor executor, final OnSuccessListener<T> l) {
        return whenComplete(() -> {
            if (exception == null) {
                executor.execute(() -> l.onSuccess(result));
            }
        });
    }

    public Task<T> addOnFailureListener(final Executor executor, final OnFailureListener l) {
        return whenComplete(() -> {
            if (exception != null) {
                executor.execute(() -> l.onFailure(exception));
            }
        });
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Exception getException() {
        return exception;
    }

    private Task<T> whenComplete(Runnable dispatch) {
        synchronized (this) {
            if (!complete) {
                pending.add(dispatch);
                return this;
            }
        }
        dispatch.run();
        return this;
    }

    void complete(T value, Exception e) {
        List<Runnable> toRun;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = e;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : toRun) {
            r.run();
        }
    }
}
