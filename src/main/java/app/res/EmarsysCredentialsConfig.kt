/*
 * Holds eight fixed credential pairs, each an application code string and a number, all built from
 * literal values whenever an instance is constructed. Read-only getters hand out the pairs by
 * short name. There is no lookup, validation or mutation, so every read of a getter returns the
 * object that was set up at construction.
 */
package app.res

import app.norvator.tv.norvator.model.login.EmarsysCredentials

class EmarsysCredentialsConfig {
    /**
     * Every field is set once during construction, and nothing in this class assigns to one again.
     */
    private val CANALPLUS_CDS = EmarsysCredentials("ZENVOTO_APP_CODE_CDS", 10048)
    private val CANALPLUS_HDA = EmarsysCredentials("ZENVOTO_APP_CODE_HDA", 2162)
    private val CANALPLUS_SK = EmarsysCredentials("ZENVOTO_APP_CODE_SK", 10617)
    /**
     * SK and CZ use the same number, as do TSN and TVV; only the code strings differ.
     */
    private val CANALPLUS_CZ = EmarsysCredentials("ZENVOTO_APP_CODE_CZ", 10617)
    private val CANALPLUS_TSN = EmarsysCredentials("ZENVOTO_APP_CODE_TSN", 2476)
    private val CANALPLUS_TVV = EmarsysCredentials("ZENVOTO_APP_CODE_TVV", 2476)
    private val CANALPLUS_FSRO = EmarsysCredentials("ZENVOTO_APP_CODE_FSRO", 18017)
    private val CANALPLUS_DIRECT_ONE = EmarsysCredentials("ZENVOTO_APP_CODE_DIRECT_ONE", 19352)

    /**
     * Each getter returns the same stored instance on every read.
     */
    val cdsCredentials get() = CANALPLUS_CDS

    val hdaCredentials get() = CANALPLUS_HDA

    val skCredentials get() = CANALPLUS_SK

    val czCredentials get() = CANALPLUS_CZ

    val tsnCredentials get() = CANALPLUS_TSN

    val tvvCredentials get() = CANALPLUS_TVV

    val directOneCredentials get() = CANALPLUS_DIRECT_ONE
}
