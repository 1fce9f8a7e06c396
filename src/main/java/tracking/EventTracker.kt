/*
 * Declares the event tracker type, with no members or behaviour here.
 */
package tracking

class EventTracker
