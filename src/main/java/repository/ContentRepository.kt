/*
 * A class with no members, so its instances do nothing.
 */
package repository

class ContentRepository
