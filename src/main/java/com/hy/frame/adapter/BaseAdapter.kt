/*
 * Supplies a generic list-adapter base that inflates item layouts and connects item views to an
 * optional listener. The click handlers are ViewOnClick and ViewOnLongClick objects. Each one
 * captures the item and its position when the view is bound, then forwards to the adapter's
 * listener when the view is tapped. Long clicks are wired only when that listener also implements
 * IAdapterLongListener, which is the cast the long-click class relies on.
 */
package com.hy.frame.adapter

import android.content.Context
import android.support.annotation.IdRes
import android.view.LayoutInflater
import android.view.View
import kotlin.TypeCastException

@Deprecated(message = "Please use the RecyclerView instead")
abstract class BaseAdapter<T>(context: Context, listener: IAdapterListener<in T>? = null) : android.widget.BaseAdapter() {
    protected var listener : IAdapterListener<in T>? = null
    private val context: Context

    init {
        this.listener = listener
        this.context = context
    }

    /**
     * Inflates with a null parent, so the root layout parameters are not applied until the view is
     * attached.
     */
    protected fun inflate(resId: Int): View {
        return LayoutInflater.from(context).inflate(resId, null)
    }

    fun setOnClickListener(v: View, t: T, position: Int) {
        if (listener != null) {
            v.setOnClickListener(ViewOnClick(t, position))
        }
    }

    fun setOnLongClickListener(v: View, t: T, position: Int) {
        // The type check protects ViewOnLongClick, whose constructor throws when the listener is
        // not a long listener.
        if (listener is IAdapterLongListener<*> && listener != null) {
            v.setOnLongClickListener(ViewOnLongClick(t, position))
        }
    }

    fun <T : View> findViewById(@IdRes id: Int, parent: View?): T? {
        return if (parent == null) null else parent.findViewById(id) as? T
    }

    /**
     * Returns the found view cast to the caller's type, or null when parent is null or has no view
     * with that id.
     */
    protected fun <T : View> setOnClickListener(@IdRes id: Int, parent: View?, listener: View.OnClickListener): T? {
        val v = findViewById<View>(id, parent)
        if (v != null) {
            v.setOnClickListener(listener)
            return v as T
        }
        return null
    }

    inner class ViewOnClick(var obj: T, var position: Int) : View.OnClickListener {

        override fun onClick(v: View) {
            if (listener != null) {
                listener!!.onViewClick(v, obj, position)
            }
        }
    }

    inner class ViewOnLongClick(var obj: T, var position: Int) : View.OnLongClickListener {
        var listener: IAdapterLongListener<in T>? = null

        init {
            // Narrows the outer listener once, at construction; a null or non-long listener throws
            // here.
            this.listener = this@BaseAdapter.listener as? IAdapterLongListener<T>? ?: throw TypeCastException("null cannot be cast to non-null type com.hy.frame.adapter.IAdapterLongListener<T>")
        }

        override fun onLongClick(v: View): Boolean {
            if (listener != null) {
                listener!!.onViewLongClick(v, obj, position)
            }
            // Returns false so the long press is not reported as consumed.
            return false
        }
    }
}
