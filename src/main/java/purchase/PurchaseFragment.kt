/*
 * A class with nothing inside it: no fields, methods or parameters.
 */
package purchase

class PurchaseFragment
