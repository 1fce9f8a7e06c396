package app.dialogs

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.debug.settings.DeveloperDetailsViewModel
import app.norvator.tv.norvator.ExApplication
import app.res.AppComponentImpl

/**
 * Creates the app's view models from the component. Each view model is one entry: its class and
 * how to build it from the component's dependencies.
 */
object ViewModelFactory : ViewModelProvider.Factory {

    private val creators: Map<Class<out ViewModel>, AppComponentImpl.() -> ViewModel> = mapOf(
        DeveloperDetailsViewModel::class.java to { DeveloperDetailsViewModel(configSource, platformProvider, getUserPreferences()) },
    )

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val creator = creators[modelClass]
            ?: throw IllegalArgumentException("No view model entry for ${modelClass.name}")
        @Suppress("UNCHECKED_CAST")
        return ExApplication.appComponent.creator() as T
    }
}
