package com.hy.frame.adapter

import android.view.View

/**
 * Click callback of a list item view: the view clicked, the item bound to it and its position.
 */
interface IAdapterListener<T> {
    fun onViewClick(v: View, t: T, position: Int)
}
