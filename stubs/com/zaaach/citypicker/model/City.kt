// Stand-in for CityPicker's models (not served).
package com.zaaach.citypicker.model

open class City(val name: String, val province: String, val code: String)

class HotCity(name: String, province: String, code: String) : City(name, province, code)

class LocatedCity(name: String, province: String, code: String) : City(name, province, code)

object LocateState {
    const val SUCCESS = 132
}
