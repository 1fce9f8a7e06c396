/*
 * Fetches the environment settings and shows them as a list in an alert dialog. Creating the
 * object starts everything: init injects the transaction and translator, then launches the fetch
 * in the given scope. When the result has data, it becomes a list of key/value pairs shown one per
 * row by the private adapter; when it has none, no dialog appears. The dialog is built inside the
 * coroutine, so the scope's dispatcher decides which thread it runs on.
 */
package app.debug.settings

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.AssetTransaction
import app.core.TranslationService
import app.res.ResourceLayouts
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.getData
import app.toolbar.DividerDecoration
import views.inflate
import app.view.setDividerSpacing
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.norvator.norvator_components.NorvatorComponents

class EnvironmentDialog(private val context: Context, private val scope: CoroutineScope) {

    @Inject
    lateinit var transaction: AssetTransaction

    @Inject
    lateinit var translator: TranslationService

    init {
        // Injection has to come before loadEnvironment, because the coroutine reads the lateinit
        // transaction.
        ExApplication.appComponent().inject(this)
        loadEnvironment()
    }

    private fun showEnvironmentDialog(env: List<Pair<String, Any>>) {
        val builder = AlertDialog.Builder(context).apply {
            val root = View.inflate(context, ResourceLayouts.ENVIRONMENT_DIALOG, null).also {
                setView(it)
            }

            val decorationSize = context.resources.getDimensionPixelSize(NorvatorComponents.DIVIDER_SIZE)
            (root as? RecyclerView)?.apply {
                setDividerSpacing(decorationSize)
                layoutManager = LinearLayoutManager(context)
                adapter = EnvironmentAdapter(env)
                addItemDecoration(DividerDecoration(context))
            }

            // OK only dismisses the dialog; nothing is changed.
            setPositiveButton(translator.translateArgs("sg.ui.action.ok")) { dialog, _ ->
                dialog.dismiss()
            }
        }

        builder.create().show()
    }

    private fun loadEnvironment() {
        scope.launch {
            val result = transaction.fetchEnvironments()
            val env = result.getData()?.toList()
            env?.let {
                showEnvironmentDialog(it)
            }
        }
    }

    private class EnvironmentAdapter(private val env: List<Pair<String, Any>>) : RecyclerView.Adapter<EnvironmentAdapter.EnvironmentViewHolder>() {
        class EnvironmentViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(ResourceLayouts.ENVIRONMENT_ITEM)) {
            fun bind(key: String, value: Any) {
                (itemView as? TextView)?.let {
                    // Each row reads key, colon, value, using the value's toString. For example,
                    // the pair ("region", 3) gives "region : 3".
                    it.text = "$key : $value"
                }
            }
        }

        override fun onBindViewHolder(holder: EnvironmentViewHolder, position: Int) {
            val (key, value) = env[position]
            holder.bind(key, value)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EnvironmentViewHolder {
            return EnvironmentViewHolder(parent)
        }

        override fun getItemCount(): Int {
            return env.size
        }
    }
}
