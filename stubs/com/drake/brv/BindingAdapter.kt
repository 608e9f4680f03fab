// Stand-in for Drake BRV's BindingAdapter (not served): rows typed by model class, view bindings,
// clicks by view id and single or multiple choice checking.
package com.drake.brv

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

open class BindingAdapter : RecyclerView.Adapter<BindingAdapter.BindingViewHolder>() {
    val typePool = LinkedHashMap<Class<*>, Int>()
    private var onBind: (BindingViewHolder.() -> Unit)? = null
    private val clickListeners = HashMap<Int, BindingViewHolder.(viewId: Int) -> Unit>()
    private val checked = ArrayList<Int>()
    var singleMode = false

    var models: List<Any?>? = null
        @JvmName("assignModels") set(value) {
            field = value
            checked.clear()
            notifyDataSetChanged()
        }

    fun setModels(models: List<Any?>?) {
        this.models = models
    }

    inline fun <reified M> addType(layout: Int) {
        typePool[M::class.java] = layout
    }

    fun onBind(block: BindingViewHolder.() -> Unit) { onBind = block }

    fun onClick(vararg ids: Int, block: BindingViewHolder.(viewId: Int) -> Unit) {
        ids.forEach { clickListeners[it] = block }
    }

    @Suppress("UNCHECKED_CAST")
    fun <M> getModel(position: Int): M = models!![position] as M

    val checkedCount get() = checked.size
    val checkedPosition: List<Int> get() = checked

    fun setChecked(position: Int, checked: Boolean) {
        if (checked == position in this.checked) return
        if (checked) {
            if (singleMode) this.checked.toList().forEach { setChecked(it, false) }
            this.checked.add(position)
        } else {
            this.checked.remove(position)
        }
        notifyItemChanged(position)
    }

    fun checkedAll(checked: Boolean) {
        (0 until itemCount).forEach { setChecked(it, checked) }
    }

    override fun getItemCount() = models?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        val model = models!![position]
        return typePool.entries.first { it.key.isInstance(model) }.value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BindingViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: BindingViewHolder, position: Int) {
        holder.modelPosition = position
        clickListeners.forEach { (id, block) ->
            holder.itemView.findViewById<View>(id)?.setOnClickListener { holder.block(id) }
        }
        onBind?.invoke(holder)
    }

    inner class BindingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val context: Context = itemView.context
        val adapter get() = this@BindingAdapter
        var modelPosition = 0
            internal set
        var viewBinding: ViewBinding? = null

        fun <M> getModel(): M = adapter.getModel(modelPosition)

        inline fun <reified B : ViewBinding> getBinding(): B {
            if (viewBinding !is B) viewBinding = B::class.java.getMethod("bind", View::class.java).invoke(null, itemView) as B
            return viewBinding as B
        }
    }
}
