package ui

/**
 * Which player: the main one or the expert-mode one beside it.
 */
enum class PlayerMode { NORMAL, EXPERT }

/**
 * How big the player is shown; only LARGE and FULL play sound.
 */
enum class PlayerSize { SMALL, MEDIUM, LARGE, FULL }
