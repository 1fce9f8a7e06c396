/*
 * Distinct delegating type over a state flow mapping strings to integers.
 */
package app.download.core

import kotlinx.coroutines.flow.MutableStateFlow

class ProgressMapStateFlow(flow: MutableStateFlow<Map<String, Int>>) : MutableStateFlow<Map<String, Int>> by flow
