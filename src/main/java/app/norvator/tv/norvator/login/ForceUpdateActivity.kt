/*
 * Declares ForceUpdateActivity, a class with no members or behaviour.
 */
package app.norvator.tv.norvator.login

class ForceUpdateActivity
