/*
 * Holds one SharedServices, created when AppServices is first accessed.
 */
package app.res

import services.SharedServices

object AppServices {
    val instance: SharedServices = SharedServices()
}
