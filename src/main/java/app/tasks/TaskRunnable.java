/*
 * Runnable that calls one of TaskOwner's static task methods on its owner, chosen by an integer
 * action.
 */
package app.tasks;

public final class TaskRunnable implements Runnable {
    public final int action;
    public final TaskOwner owner;

    public TaskRunnable(TaskOwner owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Actions 0 to 3 run the first to fourth task; any other value, negative ones included,
        // runs the fallback.
        switch (action) {
            case 0:
                TaskOwner.performFirstTask(owner);
                return;
            case 1:
                TaskOwner.performSecondTask(owner);
                return;
            case 2:
                TaskOwner.performThirdTask(owner);
                return;
            case 3:
                TaskOwner.performFourthTask(owner);
                return;
            default:
                TaskOwner.performFallbackTask(owner);
                return;
        }
    }
}
