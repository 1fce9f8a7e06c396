/*
 * An empty class: it holds no state and has no behaviour.
 */
package app.norvator.tv.norvator.migration_process.rebranding

class RebrandingUseCase
