/*
 * Declares a class with no members, so it has no behaviour.
 */
package settings

class SettingsFragment
