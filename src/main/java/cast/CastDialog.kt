package cast

/**
 * The cast device picker that the host and player screens hold. The app brings no cast framework
 * here, so there are no receivers to list.
 */
class CastDialog
