package app.cast.device

/**
 * Controls the cast receiver device a session plays on.
 */
class CastDeviceController
