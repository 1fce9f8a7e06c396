/*
 * An empty class: nothing is stored in it and nothing runs.
 */
package session

class SessionManager
