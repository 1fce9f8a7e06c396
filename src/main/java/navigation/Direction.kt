/*
 * Four navigation directions, with a check for the horizontal pair.
 */
package navigation

enum class Direction {
    LEFT, RIGHT, UP, DOWN;

    fun isRightOrLeft(): Boolean = this == LEFT || this == RIGHT
}
