/*
 * Builds the region view model from the app's factory and exposes it through viewModel(). It
 * registers a listener that opens the login activity once a country is picked. On a fresh start it
 * first waits for loadRegions and only then adds the region selector.
 */
package app.norvator.tv.norvator.tvapi_login

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.login.tvapi.OroLoginActivity
import kotlinx.coroutines.launch
import region.selector.RegionSelectorFragment

/**
 * Lets the user pick a region from the provision, then goes on to the login.
 */
class TvApiLoginActivity : AppCompatActivity() {

    private val viewModel: TvApiLoginViewModel by lazy {
        ViewModelProvider(this, ExApplication.appComponent().getViewModelFactory())[TvApiLoginViewModel::class.java]
    }

    fun viewModel(): TvApiLoginViewModel = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set again on every creation, replacing any listener that refers to an earlier instance
        // of this activity; the picked value is ignored.
        viewModel.setCountrySelectedListener {
            startActivity(Intent(this, OroLoginActivity::class.java))
        }
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            lifecycleScope.launch {
                // Suspends until the provision is read; the fragment is added afterwards, and both
                // steps are cancelled if the activity is destroyed first.
                viewModel.loadRegions()
                supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, RegionSelectorFragment())
                    .commit()
            }
        }
    }
}
