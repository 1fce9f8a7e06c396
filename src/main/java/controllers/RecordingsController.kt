package controllers

/**
 * The user's recordings, as the guide's channel list receives them; the list itself reads them
 * through its PVR manager.
 */
class RecordingsController
