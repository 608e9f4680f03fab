// Stand-in for CityPicker's listener (not served).
package com.zaaach.citypicker.adapter

import com.zaaach.citypicker.model.City

interface OnPickListener {
    fun onPick(position: Int, data: City)
    fun onLocate()
    fun onCancel()
}
