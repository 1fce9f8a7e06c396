/*
 * Pairs each encryption kind with the string code held in type.
 */
package app.norvator.tv.norvator.model.ppl

enum class PPLProviderEncryption(val type: String) {
    WIDEVINE("3"),
    NONE("5"),
}
