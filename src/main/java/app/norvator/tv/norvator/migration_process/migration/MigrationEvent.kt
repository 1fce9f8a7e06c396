package app.norvator.tv.norvator.migration_process.migration

import app.norvator.tv.norvator.migration_process.rebranding.MigrationType
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The migration prompts decided on, for the screen that shows them. The last one is kept for a
 * screen that starts collecting later.
 */
class MigrationEvent : MutableSharedFlow<MigrationType> by MutableSharedFlow(replay = 1)
