/*
 * Declares a bare class without any members or behaviour of its own.
 */
package session

class SessionInvalidator
