/*
 * Declares a memberless class; its instances hold no state and do nothing.
 */
package profiles

class ProfilesFragment
