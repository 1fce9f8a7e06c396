package app.concurrency

/**
 * A handle to an arbitrary [Job] that is attached as a child to a parent job.
 **/
@Deprecated(message = "This is internal API and may be removed in the future releases", level = DeprecationLevel.ERROR)
public interface ChildHandle : JobBase {
    /**
     * Returns parent of this child.
     **/
    public val parent: Job?

    /**
     * Called by the children when they cancel themselves.
     **/
    public fun childCancelled(cause: Throwable): Boolean
}
