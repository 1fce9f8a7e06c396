/*
 * Declares NoConnectionActivity as an empty class with no supertype or members.
 */
package app.norvator.tv.norvator.no_connection

class NoConnectionActivity
