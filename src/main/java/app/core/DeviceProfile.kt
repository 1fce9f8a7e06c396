/*
 * Both levels are nullable with null defaults, so callers check ui at each level before reading
 * the components.
 */
package app.core

import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent

/**
 * What the TV API says this device shows: its navigation components (pages) and their settings.
 */
class DeviceProfile(val ui: DeviceProfileUi? = null)

class DeviceProfileUi(val ui: List<NavigationComponent>? = null)
