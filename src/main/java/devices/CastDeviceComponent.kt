/*
 * Declares a component class with no members or state.
 */
package devices

class CastDeviceComponent
