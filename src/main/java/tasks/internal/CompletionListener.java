/*
 * Receives a task once it has finished, whatever its outcome.
 */
package tasks.internal;

import com.google.android.gms.tasks.Task;

/* package */ interface CompletionListener<TResult> {
    void onComplete(Task task);
}
