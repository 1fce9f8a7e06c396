/*
 * Declares a module class with no members or state.
 */
package devices

class CastDeviceModule
