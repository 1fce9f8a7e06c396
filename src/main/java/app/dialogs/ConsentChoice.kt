/*
 * The three answers a consent dialog button can give.
 */
package app.dialogs

/**
 * The answer given in a consent dialog.
 */
enum class ConsentChoice {
    Allow,
    Disallow,
    Configure
}
