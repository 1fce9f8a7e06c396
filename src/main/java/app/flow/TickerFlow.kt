package app.flow

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import util.LifecycleScopes

/**
 * Emits after every period until the collector stops.
 */
fun tickerFlow(period: Int, unit: TimeUnit): Flow<Unit> = LifecycleScopes.tickerFlow(period, unit)
