package app.core

/**
 * The data access layer for the account's members; AppModule hands it out as [Members].
 */
interface DataAccessor : Members
