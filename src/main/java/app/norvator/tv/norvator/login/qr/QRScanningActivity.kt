/*
 * Holds the callback contract through which a QR scanner reports to its screen.
 */
package app.norvator.tv.norvator.login.qr

class QRScanningActivity {

    /**
     * What a QR scanner reports to its screen.
     */
    interface Callback {
        fun onDetectorUnavailable()
        fun onError(message: String)
        fun onBarcodeScanned(rawValue: String?)
    }
}
