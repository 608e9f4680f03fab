/*
 * Base fragment that inflates a view binding when its view is created and then runs two subclass
 * hooks, iniView before onClick, once the activity is created.
 */
package com.lixinkeji.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

abstract class BaseFragment<VB : ViewBinding> : Fragment() {
    private var viewBinding: VB? = null
    /**
     * Non-null view of viewBinding; reading it before onCreateView has run throws.
     */
    val binding: VB get() = viewBinding!!

    abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB
    open fun iniView() {}
    open fun onClick() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = getViewBinding(inflater, container)
        return binding.root
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        iniView()
        onClick()
    }
}
