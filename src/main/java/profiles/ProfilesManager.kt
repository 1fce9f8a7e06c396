/*
 * A bare class with no members, so it stores and does nothing.
 */
package profiles

class ProfilesManager
