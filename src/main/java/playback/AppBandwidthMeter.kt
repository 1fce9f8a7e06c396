/*
 * Another name, in this package, for the app's bandwidth meter type.
 */
package playback

typealias AppBandwidthMeter = app.bandwidth.BandwidthMeter
