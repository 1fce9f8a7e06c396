/*
 * Names the player implementations; EXO2 is the only one.
 */
package app.norvator.tv.norvator.ds.models.stream

enum class PlayerTypes {
    EXO2
}
