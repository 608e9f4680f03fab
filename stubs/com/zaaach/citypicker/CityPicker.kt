// Stand-in for CityPicker (not served): a dialog listing the located city, then the hot cities.
package com.zaaach.citypicker

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.HotCity
import com.zaaach.citypicker.model.LocateState
import com.zaaach.citypicker.model.LocatedCity
import java.util.WeakHashMap

class CityPicker private constructor(private val activity: FragmentActivity) {
    private var animation = false
    private var located: LocatedCity? = null
    private var hotCities: List<HotCity> = emptyList()
    private var listener: OnPickListener? = null
    private var dialog: AlertDialog? = null

    fun enableAnimation(enable: Boolean) = apply { animation = enable }
    fun setLocatedCity(city: LocatedCity) = apply { located = city }
    fun setHotCities(cities: List<HotCity>) = apply { hotCities = cities }
    fun setOnPickListener(listener: OnPickListener) = apply { this.listener = listener }

    fun show() {
        val cities = listOfNotNull<City>(located?.takeIf { it.name.isNotEmpty() }) + hotCities
        dialog = AlertDialog.Builder(activity).setTitle("选择城市")
            .setItems(cities.map { it.name }.toTypedArray()) { _, i -> listener?.onPick(i, cities[i]) }
            .setOnCancelListener { listener?.onCancel() }
            .create()
        if (animation) dialog!!.window?.setWindowAnimations(android.R.style.Animation_Dialog)
        dialog!!.show()
    }

    fun locateComplete(city: LocatedCity, state: Int) {
        if (state != LocateState.SUCCESS) return
        located = city
        if (dialog?.isShowing == true) {
            dialog!!.dismiss()
            show()
        }
    }

    companion object {
        private val pickers = WeakHashMap<FragmentActivity, CityPicker>()

        @JvmStatic
        fun from(activity: FragmentActivity): CityPicker = pickers.getOrPut(activity) { CityPicker(activity) }
    }
}
