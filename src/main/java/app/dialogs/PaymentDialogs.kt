/*
 * Has no members, so its instances carry no state or behaviour.
 */
package app.dialogs

class PaymentDialogs
