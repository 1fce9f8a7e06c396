package app.concurrency

/**
 * An [Incomplete] state holding [list] that is never active.
 **/
private class InactiveListState (
    override val list: NodeList
) : Incomplete {
    /**
     * Constant false, so an instance of this state never reports active.
     */
    override val isActive: Boolean get() = false
    override fun toString(): String = super.toString()
}
