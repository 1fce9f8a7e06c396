/*
 * Keeps a one-shot state: the NodeList while incomplete, then the value or failure. tryComplete
 * swaps it under the object lock, hands a failure to every node and to the parent, then releases
 * awaitInternal. Example: child C attached to P; P failing with e calls C.childCancelled(e), which
 * marks C inactive and, when isCompleteOnce holds, completes C with e; C reports e back to P,
 * whose tryComplete then returns false.
 */
package app.concurrency

import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.CancellationException

/**
 * A job whose state is set once by [tryComplete]; a [CompletedExceptionally] state is a failure.
 * A failure is handed to the nodes attached here and reported to the parent, and a job attached to
 * a parent fails with it.
 */
open class CompletableJobBase(active: Boolean) : ParentJob {

    private val nodes = NodeList()
    private val done = CompletableDeferred<Unit>()
    private var parent: ParentJob? = null
    /**
     * A job built with active false reports isActive false from the start.
     */
    private var cancelled = !active

    /**
     * The value or failure once complete; the [NodeList] before that.
     */
    @Volatile
    var state: Any? = nodes
        private set

    override val isActive: Boolean
        get() = !cancelled && state is Incomplete

    /**
     * Whether a cancellation completes this job at once, as for a value with no work of its own.
     */
    open fun isCompleteOnce(): Boolean = false

    @Synchronized
    fun tryComplete(value: Any?): Boolean {
        // Later calls return false and keep the first state.
        if (state !is Incomplete) return false
        state = value
        (value as? CompletedExceptionally)?.cause?.let { cause ->
            nodes.nodes.forEach { it.invoke(cause) }
            parent?.childCancelled(cause)
        }
        nodes.nodes.clear()
        done.complete(Unit)
        return true
    }

    override fun childCancelled(cause: Throwable): Boolean {
        cancelled = true
        // Without an override, cancellation only marks the job inactive; it stays incomplete until
        // tryComplete is called.
        if (isCompleteOnce()) tryComplete(CompletedExceptionally(cause))
        return true
    }

    /**
     * Makes this job a child of [parent]: it is cancelled when the parent fails.
     */
    fun attachParent(parent: Job?) {
        this.parent = parent as? ParentJob
        val parentJob = parent as? CompletableJobBase ?: return
        parentJob.addNode(object : JobNode() {
            override fun invoke(cause: Throwable?) {
                childCancelled(cause ?: CancellationException("Parent job completed"))
            }
        })
    }

    @Synchronized
    private fun addNode(node: JobNode) {
        node.job = this
        val current = state
        // A node added to a job that completed with a value is dropped without being invoked.
        if (current is Incomplete) nodes.nodes += node
        else if (current is CompletedExceptionally) node.invoke(current.cause)
    }

    /**
     * Waits for completion; returns the value or throws the failure.
     */
    suspend fun awaitInternal(): Any? {
        done.await()
        val current = state
        // The stored cause is rethrown in the awaiting coroutine.
        if (current is CompletedExceptionally) throw current.cause
        return current
    }
}
