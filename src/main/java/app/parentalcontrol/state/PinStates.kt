/*
 * Three enums naming the PIN screen's steps, the purpose it opens for and how it ended.
 */
package app.parentalcontrol.state

/**
 * The step the PIN screen is at.
 */
enum class ParentalState {
    NEW,
    CONFIRM,
    CHANGE,
    VERIFY,
    VERIFY_SUCCESSFUL,
    CHANGE_SUCCESSFUL,
    PIN_ERROR
}

/**
 * What the PIN screen is opened for.
 */
enum class PinAction {
    VERIFY,
    CHANGE
}

/**
 * How the PIN screen ended; CANCELLED when it was left without a correct PIN.
 */
enum class PinResult {
    SUCCESSFUL_VERIFICATION,
    SUCCESSFUL_CHANGE,
    CANCELLED
}
