/*
 * Shows regions as radio buttons and reports which one the user checks. The adapter keeps a single
 * checked position. Each bind installs a fresh listener and then sets the checked state, and a
 * button that becomes checked passes its position to RegionCallback. The owner is expected to push
 * that choice back through setCheckedIndex, which rebinds the previously checked row so it appears
 * unchecked.
 */
package region.selector

import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.provision.RegionItem
import app.res.ResourceLayouts
import views.inflate

class RegionAdapter(
    private val regionList: List<RegionItem>,
    private val callback: RegionCallback
) : RecyclerView.Adapter<RegionAdapter.RegionViewHolder>() {
    
    /**
     * Starts at 0, the first row, until setCheckedIndex moves it.
     */
    private var checkIndex: Int = 0
    
    override fun getItemCount(): Int = regionList.size
    
    private fun isChecked(index: Int): Boolean = index == checkIndex
    
    override fun onBindViewHolder(holder: RegionViewHolder, position: Int) {
        holder.bind(position, regionList[position], callback, isChecked(position))
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RegionViewHolder {
        return RegionViewHolder(parent)
    }
    
    fun setCheckedIndex(index: Int) {
        val currentIndex = checkIndex
        checkIndex = index
        // Only the old row is rebound, because the new row was already checked on screen by the
        // user's tap. For example, moving from 2 to 5 redraws row 2 unchecked, and setting the
        // same index redraws nothing.
        if (currentIndex != index) {
            notifyItemChanged(currentIndex)
        }
    }
    
    fun interface RegionCallback {
        fun onRegionSelected(index: Int)
    }
    
    class RegionViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        parent.inflate(ResourceLayouts.itemRegion)
    ) {
        /**
         * Null when the inflated root is not a radio button; bind then does nothing.
         */
        private val radioButton: AppCompatRadioButton? = itemView as? AppCompatRadioButton
        
        private fun onCheckedChanged(
            callback: RegionCallback,
            index: Int,
            buttonView: CompoundButton,
            isChecked: Boolean
        ) {
            if (isChecked) {
                callback.onRegionSelected(index)
            }
        }
        
        fun bind(index: Int, regionItem: RegionItem, callback: RegionCallback, isChecked: Boolean) {
            radioButton?.let { radioBtn ->
                radioBtn.text = regionItem.name
                // The listener is replaced before the state is set. A recycled view therefore
                // never reports its previous index, and setting the checked state to true below
                // also fires the new listener with this row's index.
                radioBtn.setOnCheckedChangeListener { buttonView, isChecked ->
                    onCheckedChanged(callback, index, buttonView, isChecked)
                }
                radioBtn.isChecked = isChecked
            }
        }
    }
}
