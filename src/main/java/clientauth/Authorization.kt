/*
 * Authorization is constructed from user preferences, a provision repository and a
 * ClientSecretAuthorization.
 */
package clientauth

import app.provision.ProvisionRepository
import app.settings.store.UserPreferences

class Authorization(
    sharedPrefs: UserPreferences,
    provisionRepository: ProvisionRepository,
    clientSecretAuthorization: ClientSecretAuthorization
)
