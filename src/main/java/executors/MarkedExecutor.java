/*
 * Wraps each task in a tag-7 runnable holding this executor and the task, then hands it to the
 * delegate, which chooses the thread.
 */
package executors;

import com.valsaza.webrtc.utils.ActionRunnable;

import java.util.concurrent.Executor;

/** Runs tasks on its delegate, with insideTask set on the running thread while each one runs. */
public final class MarkedExecutor implements Executor {
    public final ThreadLocal<Boolean> insideTask = new ThreadLocal<>();
    private final Executor delegate;

    public MarkedExecutor(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable task) {
        delegate.execute(new ActionRunnable(this, 7, task));
    }
}
