/*
 * Declares a helper class with no members or state.
 */
package chromecast

class ChromecastHelper
