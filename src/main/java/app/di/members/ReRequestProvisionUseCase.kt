/*
 * Takes a ProvisionProvider and a ProfileController but keeps neither, as they are not properties.
 */
package app.di.members

import app.provision.ProvisionProvider
import controllers.ProfileController

class ReRequestProvisionUseCase(
    provisionProvider: ProvisionProvider,
    profileController: ProfileController
)
