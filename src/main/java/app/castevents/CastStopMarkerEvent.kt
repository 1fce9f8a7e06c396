package app.castevents

/**
 * The stop marker a cast session reports, handed to the details view model.
 */
class CastStopMarkerEvent
