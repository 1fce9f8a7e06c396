package app.settings.ui

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.withResumed
import app.norvator.tv.norvator.model.tvapi.lang.RegionModel
import app.norvator.tv.norvator.model.user.UserModel
import utils.ContextUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext

class TvApiSettingsFragment {

    /**
     * Shows a progress dialog while the flow's latest value is true and removes it on false.
     */
    class DialogLifecycleBlock(
        private val owner: LifecycleOwner,
        private val flow: Flow<Boolean>,
        // our instance
        private val outer: TvApiSettingsFragment
    ) : suspend (CoroutineScope) -> Unit {

        private class DialogStateCollector(
            private val outer: TvApiSettingsFragment
        ) : FlowCollector<Boolean> {

            override suspend fun emit(value: Boolean) {
                // The current dialog is dismissed before the field is replaced, so a repeated true
                // never leaves an earlier dialog on screen and false leaves none.
                outer.progressDialog?.dismiss()
                outer.progressDialog =
                    null
                if (value) {
                    // Only a true value needs a context, so clearing the dialog never depends on
                    // it.
                    val context = outer.requireContext()
                    outer.progressDialog =
                        ContextUtils.createProgressDialog(
                            context

                        )
                }
            }
        }

        override suspend operator fun invoke(coroutineScope: CoroutineScope) {
            // Collection starts only once the owner has reached RESUMED
            val job = coroutineScope.launch(EmptyCoroutineContext, CoroutineStart.LAZY) {
                flow.collect(DialogStateCollector(outer))
            }
            owner.withResumed { job.start() }
        }
    }

    class LifecycleLaunchBlock(
        private val owner: LifecycleOwner,
        private val flow: Flow<Any?>,
        private val view: View,
        private val onAction: () -> Unit,
        private val onValue: (Any?) -> Unit
    ) : suspend (CoroutineScope) -> Unit {

        override suspend fun invoke(coroutineScope: CoroutineScope) {
            // Collection starts only once the owner has reached RESUMED
            val job = coroutineScope.launch(EmptyCoroutineContext, CoroutineStart.LAZY) {
                flow.collect(
                    ViewCollector(view, onAction, onValue)
                )
            }
            owner.withResumed { job.start() }
        }
    }

    class RegionLifecycleBlock(
        private val owner: LifecycleOwner,
        private val flow: Flow<RegionModel>,
        private val fragment: TvApiSettingsFragment
    ) : suspend (CoroutineScope) -> Unit {

        class RegionCollector(
            private val fragment: TvApiSettingsFragment
        ) : FlowCollector<RegionModel> {

            override suspend fun emit(value: RegionModel) {
                fragment.onRegionUpdated(value)
            }
        }

        override suspend operator fun invoke(coroutineScope: CoroutineScope) {
            // Collection starts only once the owner has reached RESUMED
            val job = coroutineScope.launch(EmptyCoroutineContext, CoroutineStart.LAZY) {
                flow.collect(RegionCollector(fragment))
            }
            owner.withResumed { job.start() }
        }
    }


    private class StringClickListener(
        private val action: (String) -> Unit,
        private val value: String
    ) : View.OnClickListener {

        override fun onClick(view: View) {
            // The string is fixed when the listener is built, so every click passes the same
            // value.
            this.action(this.value)
        }
    }

    private class UserCollector(
        private val fragment: TvApiSettingsFragment
    ) : FlowCollector<UserModel?> {

        override suspend fun emit(value: UserModel?) {
            // without a user the profile views are hidden
            if (value == null) {
                // Each view may be null; the safe calls then skip it without failing.
                this.fragment.profileItem?.visibility = View.GONE
                this.fragment.usernameTv?.visibility = View.GONE
                this.fragment.welcomeText?.visibility = View.GONE
            } else {
                // A non-null user always goes through updateProfileOf.
                this.fragment.updateProfileOf(value)
            }
        }
    }
}
