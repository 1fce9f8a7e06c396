/*
 * Aliases the kotlinx coroutine types and adds two adapters: one runs Executor commands on a
 * dispatcher, the other runs dispatched blocks on an Executor.
 */
package app.concurrency

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

typealias CoroutineScope = kotlinx.coroutines.CoroutineScope

typealias CoroutineDispatcher = kotlinx.coroutines.CoroutineDispatcher

typealias ExecutorDispatcher = kotlinx.coroutines.ExecutorCoroutineDispatcher

/**
 * An [Executor] that runs each command on [dispatcher].
 */
class ExecutorScope(@JvmField val dispatcher: CoroutineDispatcher) : Executor {
    /**
     * Dispatched with an empty context, so no job or name travels with the command.
     */
    override fun execute(command: Runnable) = dispatcher.dispatch(EmptyCoroutineContext, command)
}

/**
 * A dispatcher that runs its blocks on [executor]; closing it shuts an [ExecutorService] down.
 */
class ExecutorWrapper(override val executor: Executor) : ExecutorDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) = executor.execute(block)

    /**
     * A plain Executor is left running; an ExecutorService stops taking new work.
     */
    override fun close() {
        (executor as? ExecutorService)?.shutdown()
    }
}
