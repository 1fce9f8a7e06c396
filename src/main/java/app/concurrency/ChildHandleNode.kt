@file:Suppress("DEPRECATION_ERROR")

package app.concurrency

/**
 * Attaches [childJob] to a parent job, which cancels the child when it is cancelled.
 **/
private class ChildHandleNode(
    @JvmField val childJob: ChildJob
) : JobNode(), ChildHandle {
    override val parent: Job get() = job
    /**
     * Called when the parent is cancelled; the child is handed [job] itself rather than cause.
     */
    override fun invoke(cause: Throwable?) = childJob.parentCancelled(job)
    override fun childCancelled(cause: Throwable): Boolean = job.childCancelled(cause)
    override fun isTerminal(): Boolean = true
}
