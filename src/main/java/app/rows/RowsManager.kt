package app.rows

/**
 * The rows of one details section (episodes or related assets), handed to the details view model.
 */
class RowsManager
