package app.concurrency

/**
 * A child job in the [Job] hierarchy that can be cancelled by its parent. It is used in the implementation of [ChildHandle].
 **/
@Deprecated(message = "This is internal API and may be removed in the future releases", level = DeprecationLevel.ERROR)
public interface ChildJob : Job {
    /**
     * Called by the parent when it cancels itself.
     **/
    public fun parentCancelled(parentJob: ParentJob)
}
