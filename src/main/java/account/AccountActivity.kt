/*
 * Declares the AccountActivity class, which has no members and no superclass.
 */
package account

class AccountActivity
