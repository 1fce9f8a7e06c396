/*
 * Declares the job types CompletableJobBase works on; while a job is incomplete its state is a
 * NodeList, which implements Incomplete and reports itself active.
 */
package app.concurrency

/**
 * The base of the job hierarchy: jobs and the handles and nodes attached to them.
 */
interface JobBase

/**
 * A unit of work that completes once, with a value or a failure.
 */
interface Job : JobBase {
    val isActive: Boolean
}

/**
 * A job that its children report their cancellation to.
 */
interface ParentJob : Job {
    /**
     * Returns whether the cancellation was taken; CompletableJobBase always answers true.
     */
    fun childCancelled(cause: Throwable): Boolean
}

/**
 * A node that [job] holds and invokes with the cause when it fails.
 */
abstract class JobNode : JobBase {
    /**
     * Set by CompletableJobBase.addNode before the node is stored or invoked; reading it earlier
     * throws.
     */
    lateinit var job: CompletableJobBase

    abstract fun invoke(cause: Throwable?)

    open fun isTerminal(): Boolean = false
}

/**
 * The nodes of a job; it stands as the job's state while the job is incomplete.
 */
class NodeList : Incomplete {
    val nodes = mutableListOf<JobNode>()
    override val isActive: Boolean get() = true
    /**
     * Returning itself lets code holding any Incomplete state reach the node list.
     */
    override val list: NodeList get() = this
}

/**
 * The state of a job that failed with [cause].
 */
class CompletedExceptionally(@JvmField val cause: Throwable)

/**
 * A job that completes with a value of type [T].
 */
interface Deferred<out T> : Job {
    val completed: T

    suspend fun await(): T
}

/**
 * Marks API that implementations outside this package must opt into.
 */
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalMarker
