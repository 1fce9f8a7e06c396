/*
 * Makes BandwidthMeterImpl another name for app.bandwidth.BandwidthMeter, so no new type is
 * created.
 */
package exo

typealias BandwidthMeterImpl = app.bandwidth.BandwidthMeter
