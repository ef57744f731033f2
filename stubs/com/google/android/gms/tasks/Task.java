// Stand-in for play-services Tasks (not served here): a task that is already complete.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final boolean successful;

    private Task(boolean successful) {
        this.successful = successful;
    }

    public static <T> Task<T> succeeded() {
        return new Task<>(true);
    }

    public static <T> Task<T> failed() {
        return new Task<>(false);
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
