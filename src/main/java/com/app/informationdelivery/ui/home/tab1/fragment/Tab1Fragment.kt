/*
 * Shows posts either as a refreshable list or as labelled markers on an AMap 2D map, switching
 * between the two by a show-type flag ("1" list, "2" map) kept through activity extensions.
 * iniView picks the visible views from that flag, wires the map and geocoder listeners, loads the
 * saved coordinates, gets location permission where needed and starts a one-shot location fix,
 * fills the hot-city list, fetches map markers and starts the list refresh. curLat, curLon and
 * addressDetail are shared state that both ditudongtailist requests read. They change on a
 * location fix, or when a picked city has been geocoded. MapView lifecycle calls are forwarded
 * from the fragment's own callbacks.
 */
package com.app.informationdelivery.ui.home.tab1.fragment

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.services.core.PoiItemV2
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResultV2
import com.amap.api.services.poisearch.PoiSearchV2
import com.app.informationdelivery.R
import com.app.informationdelivery.databinding.FragmentTab1Binding
import com.app.informationdelivery.ext.getCur_show_type
import com.app.informationdelivery.ext.getUser_category_id
import com.app.informationdelivery.ext.getUser_category_name
import com.app.informationdelivery.ext.getUser_city
import com.app.informationdelivery.ext.getUser_province
import com.app.informationdelivery.ext.setCur_show_type
import com.app.informationdelivery.ext.setUser_area
import com.app.informationdelivery.ext.setUser_city
import com.app.informationdelivery.ext.setUser_province
import com.app.informationdelivery.ui.home.adpter.dynamicHomeList
import com.app.informationdelivery.ui.home.adpter.MyInfoWindowAdapter
import com.app.informationdelivery.ui.home.tab1.activity.CustomRecyclerAct
import com.app.informationdelivery.ui.home.tab1.activity.DynamicDetailAct
import com.app.informationdelivery.ui.home.tab1.activity.SearchAct
import com.drake.net.utils.scopeNetLife
import com.drake.tooltip.toast
import com.hjq.permissions.XXPermissions
import com.lixinkeji.api.ditudongtailist
import com.lixinkeji.base.BaseFragment
import com.lixinkeji.bean.DataListBean
import com.lixinkeji.extension.commonDialog
import com.lixinkeji.extension.gone
import com.lixinkeji.extension.hasLocationPermission
import com.lixinkeji.extension.getUser_latitude
import com.lixinkeji.extension.getUser_longitude
import com.lixinkeji.extension.getUser_location_refused
import com.lixinkeji.extension.setUser_location_refused
import com.lixinkeji.extension.setUser_latitude
import com.lixinkeji.extension.setUser_longitude
import com.lixinkeji.extension.onClick
import com.lixinkeji.extension.requestPerm
import com.lixinkeji.extension.saveSuccessDialog
import com.lixinkeji.extension.start
import com.lixinkeji.extension.visible
import com.app.informationdelivery.common.selectDateType
import com.zaaach.citypicker.CityPicker
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.HotCity
import com.zaaach.citypicker.model.LocateState
import com.zaaach.citypicker.model.LocatedCity

/**
 * File-level list shared with the city picker; it is assigned in iniView, and reading it before
 * that throws UninitializedPropertyAccessException.
 */
lateinit var hotCities: ArrayList<HotCity>

/**
 * Of the listener callbacks implemented here, only onGeocodeSearched has a body; the POI and
 * camera callbacks are empty.
 */
open class Tab1Fragment : BaseFragment<FragmentTab1Binding>(), PoiSearchV2.OnPoiSearchListener,
    AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener {

    private var type = "0"

    // City name sent as the area filter in both the list and the map requests. It starts from the
    // stored city, and is then replaced by a location fix or by a city picked in the picker.
    private var addressDetail = ""

    // Forward-geocodes a picked city name; the answer arrives asynchronously in onGeocodeSearched.
    lateinit var geocoderSearch: GeocodeSearch

    private var listBean: ArrayList<DataListBean>? = null
    var index = 0
        private set

    // Coordinates are kept as strings because they are stored and sent in the request as strings;
    // they start from the saved values in iniView.
    private var curLat = ""
    private var curLon = ""
    // Shared by both camera moves, after a location fix and after a geocoded city pick.
    private val zoomLevel = 18f

    private lateinit var amap: AMap
    lateinit var mLocationClient: AMapLocationClient
    lateinit var mLocationOption: AMapLocationClientOption
    lateinit var mLocationListener: AMapLocationListener

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentTab1Binding {
        // Inflates with the fragment's layoutInflater and ignores container, so the root is not
        // attached to a parent here.
        return FragmentTab1Binding.inflate(layoutInflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // MapView must receive onCreate with the saved state before its map is used; onResume,
        // onPause and onDestroy are forwarded further down.
        binding.map.onCreate(savedInstanceState)
    }

    override fun iniView() {

        // Any value other than "1" or "2" leaves the visibility as the layout defines it.
        when (requireActivity().getCur_show_type()) {
            "1" -> {
                binding.map.gone()
                binding.tvMapDescribe.gone()
                binding.stateLayout.visible()
            }
            "2" -> {
                binding.map.visible()
                binding.tvMapDescribe.visible()
                binding.stateLayout.gone()
            }
        }

        // amap is lateinit, so the marker callback and the location listener, which both touch it,
        // depend on this line having run first.
        amap = binding.map.map
        amap.setOnCameraChangeListener(this)

        geocoderSearch = GeocodeSearch(requireContext())
        geocoderSearch.setOnGeocodeSearchListener(this)
        curLat = requireContext().getUser_latitude()
        curLon = requireContext().getUser_longitude()
        setAMapUI()

//获取当前定位信息
        if (requireContext().hasLocationPermission() || requireContext().getUser_location_refused()) {
            initLocation()
        } else {
            requireContext().commonDialog(
                "开启位置权限",
                "为了不影响您发布动态、获取距离信息,需要您先授予位置权限",
                "取消", "去授权", null,
                {
                    // Granting clears the refused flag and starts location. Denial sets the flag,
                    // and with doNotAskAgain also opens the app's permission settings page.
                    requireActivity().requestPerm({
                        add(Manifest.permission.ACCESS_COARSE_LOCATION)
                        add(Manifest.permission.ACCESS_FINE_LOCATION)
                    }, { _, _ ->
                        requireContext().setUser_location_refused(false)
                        initLocation()
                    }, { permissions, doNotAskAgain ->
                        requireContext().setUser_location_refused(true)
                        if (doNotAskAgain) {
                            requireActivity().saveSuccessDialog("获取位置权限失败")
                            XXPermissions.startPermissionActivity(
                                requireActivity(), permissions
                            )//引导用户到应用权限设置页面，重新授予权限
                        } else {
                            requireContext().saveSuccessDialog("获取位置权限失败")
                        }
                    })
                }
            )
        }

        // The list is re-created on each iniView, so the picker always gets a fresh instance.
        hotCities = ArrayList()
        getHotCityData()

        getMapListData()

        binding.btnCategory.text = requireContext().getUser_category_name()  //动态类别
        addressDetail = requireContext().getUser_city()
        binding.tvCity.text = requireContext().getUser_city()

        initRefreshLayout()
    }

    private fun initRefreshLayout() {
        // Pull-to-refresh and autoRefresh both reissue ditudongtailist with the current category,
        // show type, coordinates and addressDetail, so a filter change only shows after a refresh.
        binding.recycler.dynamicHomeList(1)
        binding.refresh.onRefresh {
            scopeNetLife {
                ditudongtailist(
                    requireContext().getUser_category_id(),
                    requireActivity().getCur_show_type(),
                    curLon,
                    curLat,
                    null,
                    addressDetail,
                ).refreshLoad(this@onRefresh, this@Tab1Fragment)
            }
        }.autoRefresh()
    }

    private lateinit var mapListBean: ArrayList<DataListBean>
    // Replaces all markers: the map and markerList are cleared before addMapMarker, so repeated
    // calls do not stack markers. Result "0" means success; any other result only shows
    // resultNote, and a null dataList on success throws at the !!.
    private fun getMapListData() {
        scopeNetLife {
            val data = ditudongtailist(
                requireContext().getUser_category_id(),
                requireActivity().getCur_show_type(),
                curLon,
                curLat,
                null,
                addressDetail,
            )
            if (data.result == "0") {
                mapListBean = data.dataList!!
                amap.clear()
                markerList.clear()
                addMapMarker()
            } else {
                toast("${data.resultNote}")
            }
        }
    }

    private fun setAMapUI() {
        amap.uiSettings.isZoomControlsEnabled = false //缩放按钮
    }

    // Tracks the markers currently on the map; it is cleared together with amap.clear().
    private var markerList: ArrayList<Marker> = arrayListOf()

    private fun addMapMarker() {
        // The info-window adapter is set again on every redraw because the map was cleared just
        // before.
        amap.setInfoWindowAdapter(MyInfoWindowAdapter(requireContext()))
        for (i in mapListBean.indices) {
            val latLng = LatLng(
                "${mapListBean[i].latitude}".toDouble(),
                "${mapListBean[i].longitude}".toDouble(),
            )
            // The snippet carries the post id that the click listener reads; the marker's object
            // holds the whole bean.
            val marker = amap.addMarker(MarkerOptions().position(latLng).snippet(mapListBean[i].id)
                .icon(BitmapDescriptorFactory.fromBitmap(getMyBitmap("${mapListBean[i].title}"))))
            markerList.add(marker)
            marker.`object` = mapListBean[i]
        }

        amap.setOnMarkerClickListener(object : AMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                // Opens the detail screen with the snippet as "id". Returning true consumes the
                // click, so AMap's default marker handling, such as showing the info window, does
                // not run.
                start(this@Tab1Fragment, DynamicDetailAct::class.java) {
                    putExtra("id", marker.snippet)
                }
                return true
            }
        })
    }


    /**
     * 生成带文字的 marker 视图
     */
    protected fun getMyView(pm_val: String): View {
        // Inflated without a parent, so the root's layout params are not applied.
        val myview = layoutInflater.inflate(R.layout.layout_mymarker, null)
        val tv = myview.findViewById<View>(R.id.marker_tv_val) as TextView
        tv.text = pm_val
        return myview
    }

    private fun getMyBitmap(title: String): Bitmap {
        // Decodes bg_marker and copies it as a mutable ARGB_8888 bitmap, because Canvas can only
        // draw into a mutable bitmap.
        var bitmap = BitmapDescriptorFactory.fromResource(R.drawable.bg_marker).bitmap
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height).copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bitmap)

        val paint = TextPaint()
        paint.isAntiAlias = true
        paint.textSize = 45f
        paint.color = resources.getColor(R.color.text_333)

        // Titles longer than 10 characters are cut: a 12-character "ABCDEFGHIJKL" becomes
        // "ABCDEFGHIJ...", while a title of exactly 10 characters is kept whole.
        val str = if (title.length > 10){
            "${title.substring(0,10)}..."
        }else{
            title
        }

        // Drawn at x 17 px with baseline y 80 px in 45 px text. The text is not measured, so
        // whatever runs past the bitmap's width is clipped by its edge.
        canvas.drawText(str, 17f, 80f, paint)
        return bitmap
    }

    private fun initLocation() {
        // initLocation can run again from the map switch, so any earlier client is destroyed
        // before it is replaced.
        if (::mLocationClient.isInitialized) mLocationClient.onDestroy()
        mLocationClient = AMapLocationClient(requireActivity())
        mLocationListener = AMapLocationListener {
            // errorCode 0 marks a successful fix. The fix is saved to storage and mirrored into
            // the label, addressDetail and the current coordinates, and the camera moves there;
            // neither markers nor list are refetched.
            if (it != null && it.errorCode == 0) {
                requireActivity().setUser_province(it.province)
                requireActivity().setUser_city(it.city)
                requireActivity().setUser_area(it.district)
                requireActivity().setUser_latitude("${it.latitude}")
                requireActivity().setUser_longitude("${it.longitude}")
                binding.tvCity.text = requireContext().getUser_city() //市
                addressDetail = requireContext().getUser_city()
                curLat = "${it.latitude}"
                curLon = "${it.longitude}"

                val mLatLng = LatLng(it.latitude, it.longitude)//加载到amap上
                val update = CameraUpdateFactory.newCameraPosition( // 设置中心点和缩放比例
                    CameraPosition(mLatLng, zoomLevel, 0F, 0F)
                )
                amap.moveCamera(update) // 更改显示范围
            }
        }
        mLocationClient.setLocationListener(mLocationListener)
        mLocationOption = AMapLocationClientOption()
        //设置定位模式
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置5s中定位一次
        mLocationOption.interval = 5 * 1000L
        //设置需要返回地址信息
        mLocationOption.isNeedAddress = true
        // 设置是否允许模拟软件Mock位置结果，多为模拟GPS定位结果
        mLocationOption.isMockEnable = true
        //是否只定位一次，默认是false
        mLocationOption.isOnceLocation = true
        // With isOnceLocation true the client reports a single fix and then stops, so each
        // initLocation call yields one fix.
        mLocationClient.setLocationOption(mLocationOption)
        //开启定位
        mLocationClient.startLocation()
    }

    // The hot-city entries and their codes are passed to the picker unchanged.
    private fun getHotCityData() {
//        使用热门城市列表，这里只需要设置热门城市即可
        hotCities.clear()
        hotCities.add(HotCity("北京", "北京", "101010100"))
        hotCities.add(HotCity("上海", "上海", "101020100"))
        hotCities.add(HotCity("杭州", "浙江", "101210101"))
        hotCities.add(HotCity("南京", "江苏", "101190101"))
        hotCities.add(HotCity("广州", "广东", "101280101"))
        hotCities.add(HotCity("深圳", "广东", "101280601"))
        hotCities.add(HotCity("武汉", "湖北", "101200101"))
        hotCities.add(HotCity("成都", "四川", "101270101"))
    }


    override fun onClick() {


        binding.tvSearch.onClick {
            start(this@Tab1Fragment, SearchAct::class.java)
        }

        //    高德地图切换
        binding.rlExchange.onClick {
            // Switching from list to map needs location permission; switching from map to list
            // does not.
            when (requireActivity().getCur_show_type()) {
                "1" -> {
                    if (!requireContext().hasLocationPermission()) {
                        requireContext().commonDialog(
                            "开启位置权限",
                            "为了不影响您发布动态、获取距离信息,需要您先授予位置权限",
                            "取消", "去授权", null,
                            {
                                // On grant this restarts location, shows the map, stores "2" and
                                // refetches markers. On denial the list stays visible, and unlike
                                // iniView the refused flag is left as it was.
                                requireActivity().requestPerm({
                                    add(Manifest.permission.ACCESS_COARSE_LOCATION)
                                    add(Manifest.permission.ACCESS_FINE_LOCATION)
                                }, { _, _ ->
                                    requireContext().setUser_location_refused(false)
                                    initLocation()

                                    binding.map.visible()
                                    binding.tvMapDescribe.visible()
                                    binding.stateLayout.gone()
                                    requireActivity().setCur_show_type("2")
                                    getMapListData()
                                }, { permissions, doNotAskAgain ->
                                    if (doNotAskAgain) {
                                        requireActivity().saveSuccessDialog("获取位置权限失败")
                                        XXPermissions.startPermissionActivity(
                                            requireActivity(),
                                            permissions
                                        )//引导用户到应用权限设置页面，重新授予权限
                                    } else {
                                        requireContext().saveSuccessDialog("获取位置权限失败")
                                    }
                                })
                            }
                        )
                    } else {
                        // With permission already held, the view switches without requesting a new
                        // location fix.
                        binding.map.visible()
                        binding.tvMapDescribe.visible()
                        binding.stateLayout.gone()
                        requireActivity().setCur_show_type("2")
                        getMapListData()
                    }
                }
                "2" -> {
                    // Hides the map, stores "1" and triggers a list refresh after 500 ms; markers
                    // stay on the hidden map.
                    binding.map.gone()
                    binding.tvMapDescribe.gone()
                    requireActivity().setCur_show_type("1")
                    binding.refresh.autoRefresh(500)

                    binding.stateLayout.visible()
                }
            }
        }

        // btnCategory's text is only read in iniView, so a category chosen on that screen shows
        // after iniView runs again.
        binding.btnCategory.onClick { start(this@Tab1Fragment, CustomRecyclerAct::class.java) { } }

        binding.tvCity.onClick {

            // The located city comes from storage with an empty code.
            val cityPicker = CityPicker.from(requireActivity())
//启用动画效果，默认无
            cityPicker.enableAnimation(true)
            cityPicker.setLocatedCity(
                LocatedCity(
                    requireContext().getUser_city(),
                    requireContext().getUser_province(),
                    ""
                )
            )
                .setHotCities(hotCities)
                //监听选择点击事件及返回结果
                .setOnPickListener(object : OnPickListener {
                    // Sets the label and addressDetail at once, but the refresh only happens after
                    // geocoding returns in onGeocodeSearched. If geocoding finds nothing,
                    // addressDetail has changed while nothing is refetched.
                    override fun onPick(position: Int, data: City) {
                        binding.tvCity.text = data.name
                        addressDetail = data.name
                        val query = GeocodeQuery(data.name, "中国")
                        geocoderSearch.getFromLocationNameAsyn(query)
                    }

                    override fun onCancel() {

                    }

                    // Does not request a location: after 3000 ms it reports the stored city back
                    // to the picker as a successful locate.
                    override fun onLocate() {
//开始定位，这里模拟一下定位
                        val handler = Handler()
                        handler.postDelayed(
                            {
                                CityPicker.from(requireActivity()).locateComplete(
                                    LocatedCity(
                                        requireContext().getUser_city(),
                                        requireContext().getUser_province(),
                                        "101280601"
                                    ), LocateState.SUCCESS
                                )
                            },
                            3000
                        )
                    }
                })
                .show()
        }

        binding.btnDate.onClick {
            // After a date type is chosen, only the list refreshes; map markers are not refetched
            // here.
            requireContext().selectDateType(binding.btnDate) {
                binding.refresh.autoRefresh()
            }
        }

    }

    override fun onPoiSearched(result: PoiResultV2?, rCode: Int) {

    }

    // rCode is not checked; only a null or empty address list stops the update. The first address
    // sets the coordinates, moves the camera, and refreshes both list and markers.
    override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {
        if (geocodeResult != null && geocodeResult.geocodeAddressList != null &&
            geocodeResult.geocodeAddressList.isNotEmpty()
        ) {
            curLon = "${geocodeResult.geocodeAddressList[0].latLonPoint.longitude}"
            curLat = "${geocodeResult.geocodeAddressList[0].latLonPoint.latitude}"
            val mLatLng = LatLng(
                geocodeResult.geocodeAddressList[0].latLonPoint.latitude,
                geocodeResult.geocodeAddressList[0].latLonPoint.longitude
            )//加载到amap上
            val update = CameraUpdateFactory.newCameraPosition( // 设置中心点和缩放比例
                CameraPosition(mLatLng, zoomLevel, 0F, 0F)
            )
            amap.moveCamera(update) // 更改显示范围
            binding.refresh.autoRefresh()
            getMapListData()
        }

    }

    override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {

    }

    override fun onPoiItemSearched(poiItem: PoiItemV2?, rCode: Int) {
    }

    override fun onCameraChange(cameraPosition: CameraPosition?) {

    }

    override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
    }

    override fun onResume() {
        super.onResume()
        // Forwarded to MapView so the map pauses and resumes with the fragment.
        binding.map.onResume()
    }

    override fun onPause() {
        super.onPause()
        binding.map.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.map.onDestroy()
        // The location client only exists once initLocation has run, hence the isInitialized
        // check.
        if (::mLocationClient.isInitialized) mLocationClient.onDestroy()
    }
}
