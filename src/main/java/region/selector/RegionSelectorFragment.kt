/*
 * Lets the user pick a region from the list held by the login activity's view model and saves it
 * on submit. When the view is created, it injects dependencies and picks a default row. It then
 * wires a RegionAdapter whose callback writes the chosen index to the view model and then back to
 * the adapter. That stored index is the shared state. On submit, it is read to save region,
 * country, language and prospect mode, to start migration when the region has params, and to
 * notify the country listener.
 */
package region.selector

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.click.setDebouncedOnClickListener
import app.core.TranslationService
import app.res.ResourceLayouts
import app.res.ViewIds
import app.settings.store.UserPreferences
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.provision.RegionItem
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity
import dimens.DimenRes
import com.google.android.material.button.MaterialButton
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import utils.getFloatValue

/**
 * When oldRegionItem is given, the row with the same language is preselected on open.
 */
class RegionSelectorFragment(
    private val oldRegionItem: RegionItem? = null
) : Fragment(ResourceLayouts.fragmentRegionSelector) {
    
    @Inject
    lateinit var translator: TranslationService
    
    @Inject
    lateinit var sharedPrefs: UserPreferences
    
    private var regionAdapter: RegionAdapter? = null
    
    // Screen height scaled by the span between the two fractional dimens
    private fun computeListHeight(): Int {
        val screenHeight = resources.displayMetrics.heightPixels
        val safeZoneStart = context?.resources?.let { 
            getFloatValue(it, DimenRes.safeZoneStart) 
        }
        val safeZoneEnd = context?.resources?.let { 
            getFloatValue(it, DimenRes.safeZoneEnd) 
        }
        
        // The expression equals (end − start) × height. For example, start 0.1, end 0.9 and height
        // 1080 give 0.8 × 1080 = 864.
        return if (safeZoneStart != null && safeZoneEnd != null) {
            ((1.0f - safeZoneStart - (1.0f - safeZoneEnd)) * screenHeight).toInt()
        } else {
            0
        }
    }
    
    /**
     * Returns silently when the activity is not a TvApiLoginActivity or the view model has no
     * regions.
     */
    private fun onSubmitClicked(view: View) {
        val tvApiLoginActivity = requireActivity() as? TvApiLoginActivity
        val viewModel = tvApiLoginActivity?.viewModel() ?: return
        
        val regionList = viewModel.regions() ?: return
        val selectedIndex = viewModel.selectedRegionIndex()
        val selectedRegion = regionList[selectedIndex]
        
        // Save region settings
        sharedPrefs.setRegion(selectedRegion.region)
        // The preference writes happen synchronously, before migration or the listener run.
        sharedPrefs.setCountry(selectedRegion.country)
        sharedPrefs.setLanguage(selectedRegion.language)
        sharedPrefs.setProspectModeEnabled(selectedRegion.isProspectModeEnabled)
        
        // Start migration if params available
        viewModel.let { vm ->
            viewLifecycleOwner.lifecycleScope.launch {
                // Migration runs only when the region has params. It is tied to the view
                // lifecycle, and the listener call below does not wait for it.
                selectedRegion.params?.let { params ->
                    vm.regionMigration().startMigration(params)
                }
            }
        }
        
        // Invoke callback if available
        viewModel.countrySelectedListener()?.invoke(selectedRegion.country)
    }
    
    /**
     * The index is stored in the view model first, so that a later submit reads it.
     */
    private fun onRegionChosen(activity: TvApiLoginActivity, index: Int) {
        activity.viewModel().setSelectedRegionIndex(index)
        
        // Dispatchers.Main queues this update for later. When the callback fires from inside a
        // bind (a checked row being bound), notifyItemChanged therefore runs after that bind, not
        // during it.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            regionAdapter?.setCheckedIndex(index)
        }
    }
    
    override fun onDestroyView() {
        // The adapter is dropped with the view. A queued onRegionChosen update then finds null and
        // does nothing.
        regionAdapter = null
        super.onDestroyView()
    }
    
    override fun onStart() {
        super.onStart()
        // The submit listener is attached here and cleared in onStop, so clicks are handled only
        // while the fragment is started.
        view?.findViewById<MaterialButton?>(ViewIds.submitButton)?.let { button ->
            button.setDebouncedOnClickListener { v ->
                onSubmitClicked(v)
            }
        }
    }
    
    override fun onStop() {
        super.onStop()
        view?.findViewById<MaterialButton?>(ViewIds.submitButton)?.setOnClickListener(null)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Without this activity the view stays unpopulated and injection is skipped.
        // onSubmitClicked then also returns at its cast.
        if (requireActivity() !is TvApiLoginActivity) {
            Log.e("RegionSelectorFragment", "Region selector fragment must be attached to TVApiLoginActivity")
            return
        }
        
        // Injection must happen before translator and sharedPrefs are read below.
        ExApplication.appComponent().inject(this)
        
        val activity = requireActivity() as TvApiLoginActivity
        // A null region list leaves the screen without a list or texts.
        val regionList = activity.viewModel().regions() ?: return
        
        // Find default selection index
        val defaultIndex = oldRegionItem?.let { oldRegion ->
            regionList.indexOfFirst { it.language == oldRegion.language }.takeIf { it >= 0 }
        } ?: minOf(regionList.lastIndex, activity.viewModel().selectedRegionIndex()).coerceAtLeast(0)
        
        // The default prefers a language match with oldRegionItem. Otherwise the stored index is
        // clamped to the list. For example, a stored 7 with 5 regions gives 4, and an empty list
        // gives min(−1, x) raised to 0.
        activity.viewModel().setSelectedRegionIndex(defaultIndex)
        
        // Setup adapter
        regionAdapter = RegionAdapter(
            regionList = regionList,
            callback = RegionAdapter.RegionCallback { index -> onRegionChosen(activity, index) }
        ).apply {
            // This marks the stored default before the adapter is attached. Because checkIndex
            // starts at 0, only a nonzero default sends a change notification.
            setCheckedIndex(activity.viewModel().selectedRegionIndex())
        }
        
        // Setup title
        view.findViewById<TextView?>(ViewIds.regionSelectorTitle)?.text = 
            translator.translateArgs("sg.ui.region_selector")
        
        // Setup region support text
        view.findViewById<TextView?>(ViewIds.regionSupportText)?.let { supportView ->
            supportView.text = translator.translateArgs("sg.ui.region_support")
            // GONE removes the support text from the layout entirely instead of leaving blank
            // space.
            supportView.visibility = if (sharedPrefs.isRegionSupportVisible()) View.VISIBLE else View.GONE
        }
        
        // Setup recycler view
        view.findViewById<RecyclerView?>(ViewIds.regionRecycler)?.apply {
            adapter = regionAdapter
            layoutManager = LinearLayoutManager(context)
            
            // The cast requires the RecyclerView's parent to be a ConstraintLayout, or it throws.
            val params = layoutParams as ConstraintLayout.LayoutParams
            // The list grows with its items only up to the safe-zone span from computeListHeight.
            params.matchConstraintMaxHeight = computeListHeight()
            layoutParams = params
            // Reassigning the params and requesting layout applies the new maximum height.
            requestLayout()
        }
        
        // Setup submit button
        view.findViewById<MaterialButton?>(ViewIds.submitButton)?.text = 
            translator.translateArgs("sg.ui.action.submit")
    }
}
