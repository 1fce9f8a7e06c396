/*
 * Declares a controller class with no members or state.
 */
package channels

class ChannelsController
