/*
 * An empty class; its instances hold no data and do nothing.
 */
package app.dialogs

class PaywallHelper
