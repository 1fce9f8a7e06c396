/*
 * Declares ScannerInformationActivity, a class with no members or behaviour.
 */
package app.norvator.tv.norvator.login.qr

class ScannerInformationActivity
