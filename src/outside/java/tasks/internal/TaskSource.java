package tasks.internal;

/**
 * Owns a {@link TaskState} that can be cancelled and is exposed as a {@link TaskView}.
 */
public class TaskSource {
    private final TaskState state = new TaskState();

    public void cancel() {
        state.cancel();
    }

    /**
     * Returns the same state that cancel() acts on, so the view sees the cancellation.
     */
    public TaskView getTask() {
        return state;
    }
}
