// Stand-in for Google Play services tasks (com.google.android.gms.tasks): a task completed once,
// with success, failure and complete listeners run on the executors they were added with.
package tasks

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

interface TaskResult

fun interface SuccessListener {
    fun accept(result: Any?)
}

fun interface FailureListener {
    fun onFailure(e: Exception)
}

fun interface CompleteListener {
    fun onComplete(task: TaskResult)
}

object TaskExecutors {
    @JvmField
    val MAIN_THREAD: Executor = Executor { Handler(Looper.getMainLooper()).post(it) }
}

class TaskImpl : TaskResult {
    private val lock = Any()
    private var complete = false
    private val pending = ArrayList<Runnable>()
    /**
     * Reads as null before completion or after a failure in this stub, unlike Play services'
     * getResult, which throws IllegalStateException or RuntimeExecutionException.
     */
    var result: Any? = null
        private set
    var exception: Exception? = null
        private set

    fun addSuccessListener(executor: Executor, listener: SuccessListener) =
        add(executor) { if (exception == null) listener.accept(result) }

    fun addFailureListener(executor: Executor, listener: FailureListener) =
        add(executor) { exception?.let(listener::onFailure) }

    fun addCompleteListener(executor: Executor, listener: CompleteListener) =
        add(executor) { listener.onComplete(this) }

    fun setResult(value: Any?) = finish(value, null)

    fun setException(e: Exception) = finish(null, e)

    private fun add(executor: Executor, action: Runnable): TaskImpl {
        synchronized(lock) {
            if (!complete) {
                pending.add { executor.execute(action) }
                return this
            }
        }
        executor.execute(action)
        return this
    }

    private fun finish(value: Any?, e: Exception?) {
        val listeners = synchronized(lock) {
            check(!complete) { "Task is already complete" }
            result = value
            exception = e
            complete = true
            pending.toList().also { pending.clear() }
        }
        listeners.forEach(Runnable::run)
    }
}
