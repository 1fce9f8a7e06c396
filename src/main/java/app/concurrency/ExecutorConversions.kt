package app.concurrency

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

/**
 * Converts this [CoroutineDispatcher] to [Executor] interface for interoperability
 * with Java-specific APIs.
 *
 * Returns the executor of an [ExecutorDispatcher], otherwise wraps this dispatcher in an [ExecutorScope].
 **/
public fun CoroutineDispatcher.asExecutor(): Executor = (this as? ExecutorDispatcher)?.executor ?: ExecutorScope(this)

/**
 * Converts an instance of [Executor] to an implementation of [CoroutineDispatcher].
 *
 * Returns the dispatcher of an [ExecutorScope], otherwise wraps this executor in an [ExecutorWrapper].
 **/
@JvmName("from")
public fun Executor.asScope(): CoroutineDispatcher = (this as? ExecutorScope)?.dispatcher ?: ExecutorWrapper(this)

/**
 * Converts an instance of [ExecutorService] to an implementation of [ExecutorDispatcher].
 **/
@JvmName("from")
public fun ExecutorService.asDispatcher(): ExecutorDispatcher = ExecutorWrapper(this)
