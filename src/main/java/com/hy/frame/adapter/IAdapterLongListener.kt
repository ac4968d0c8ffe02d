package com.hy.frame.adapter

import android.view.View

/**
 * Long-click callback of a list item view. BaseAdapter wires long clicks only when its listener
 * implements this interface too.
 */
interface IAdapterLongListener<T> {
    fun onViewLongClick(v: View, t: T, position: Int)
}
