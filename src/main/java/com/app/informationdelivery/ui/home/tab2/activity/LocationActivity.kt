/*
 * Lets the user pick a place on a map and hands the chosen place back to the caller as an event. A
 * one-time location fix centers the map. Each time the camera settles, the list is refilled with
 * points of interest around the new center. Typing in the search box switches the same list to
 * keyword results. Both search modes share the page counter, the listBean list that the adapter
 * shows, and the onPoiSearched callback, which puts an entry for the map center first on page 1.
 */
package com.app.informationdelivery.ui.home.tab2.activity

import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptor
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItemV2
import com.amap.api.services.poisearch.PoiResultV2
import com.amap.api.services.poisearch.PoiSearchV2
import com.app.informationdelivery.R
import com.app.informationdelivery.databinding.ActLocationBinding
import com.app.informationdelivery.ui.home.adpter.locationList
import com.drake.brv.utils.bindingAdapter
import com.drake.channel.sendEvent
import com.drake.net.utils.scopeNetLife
import com.lixinkeji.base.BaseActivity
import com.lixinkeji.extension.hideKeyboard
import com.lixinkeji.extension.onClick
import com.lixinkeji.extension.toast
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import java.util.Locale

/**
 * The activity registers itself as both the camera listener and the POI search listener, so
 * results from the nearby search and the keyword search both arrive in onPoiSearched.
 */
class LocationActivity : BaseActivity<ActLocationBinding>(), AMap.OnCameraChangeListener,
    PoiSearchV2.OnPoiSearchListener {
    override fun darkMode(): Boolean {
        return false
    }

    private lateinit var amap: AMap

    private var bitmap: BitmapDescriptor? = null
    lateinit var mLocationClient: AMapLocationClient
    lateinit var mLocationOption: AMapLocationClientOption
    lateinit var mLocationListener: AMapLocationListener

    override fun getViewBinding() = ActLocationBinding.inflate(layoutInflater)

    override fun topBarHide(): Boolean {
        return true
    }

    override fun startPadding(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 此方法必须重写
        binding.mMap.onCreate(savedInstanceState)
    }

    override fun iniView() {
        hideParentSoftKeyborad(R.id.recycler)
        amap = binding.mMap.map
        // The camera listener is set before initLocation, so the camera move made by the location
        // callback reaches onCameraChangeFinish and triggers the first list load.
        amap.setOnCameraChangeListener(this)
        initLocation()
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {

            }


            override fun afterTextChanged(s: Editable?) {
                // Each edit replaces the refresh and load-more listener that onCameraChangeFinish
                // installed, then starts a refresh. The list shows keyword results until the
                // camera settles again and restores the nearby search.
                keyWord = s.toString()
                // 输入关键字后改为按关键字搜索
                binding.smartRefreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                    override fun onRefresh(refreshLayout: RefreshLayout) {
                        page = 1
                        // onPoiSearched only appends, so page 1 must start from an empty list.
                        listBean.clear()
                        doSearchQuery(page)
                    }

                    override fun onLoadMore(refreshLayout: RefreshLayout) {
                        // page is raised before the query, so onPoiSearched sees a value other
                        // than 1 and does not add the center entry again.
                        page++
                        doSearchQuery(page)
                    }
                })
                binding.smartRefreshLayout.autoRefresh()
            }


            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }


    /**
     * Reverse-geocodes to at most one Address. Any exception from Geocoder is printed and null is
     * returned, so callers must handle both null and an empty list.
     */
    private fun getAddress(latitude: Double, longitude: Double): MutableList<Address>? {
        var result: MutableList<Address>? = null
        try {
            val geocoder = Geocoder(this, Locale.getDefault())
            result = geocoder.getFromLocation(latitude, longitude, 1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    override fun onClick() {
        binding.btnCancel.onClick {
            finish()
        }
        binding.btnConfirm.onClick {
            // An empty listBean means no search result has arrived yet. A non-empty list can still
            // have no checked row.
            if (listBean.isNotEmpty()) {
                if (binding.recycler.bindingAdapter.checkedCount > 0) {
                    hideKeyboard(binding.btnConfirm)
                    // checkedPosition[0] is the first checked row, and its PoiItemV2 model is sent
                    // under the "tag_select_location" tag before the screen closes.
                    sendEvent(binding.recycler.bindingAdapter.getModel(binding.recycler.bindingAdapter.checkedPosition[0]),
                        "tag_select_location")
                    finish()
                } else {
                    toast("请选择位置")
                }
            } else {
                toast("未获取到位置")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        binding.mMap.onResume()

    }

    override fun onPause() {
        super.onPause()
        binding.mMap.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.mMap.onDestroy()
        // mLocationClient is created in initLocation, which runs from iniView, so it exists by the
        // time the activity is destroyed.
        mLocationClient.onDestroy()
    }

    private fun initLocation() {
        //初始化client
        mLocationClient = AMapLocationClient(this)

        //声明定位回调监听器
        mLocationListener = AMapLocationListener {
            // An errorCode of 0 marks a successful fix. Failed or null results leave the map and
            // list untouched.
            if (it != null && it.errorCode == 0) {
                latLng = LatLng(it.latitude, it.longitude)
                // models points at listBean itself, so later additions made in onPoiSearched
                // appear after notifyDataSetChanged without reassigning models.
                val adapter = binding.recycler.locationList(latLng)
                adapter.onClick(R.id.rl) {
                    adapter.setChecked(layoutPosition, true)
                }
                adapter.models = listBean
                // Centers on the device at zoomLevel 18 with no tilt or bearing. This camera move
                // is what starts the first nearby search.
                amap.moveCamera(
                    CameraUpdateFactory.newCameraPosition(
                        CameraPosition(
                            latLng, zoomLevel, 0f, 0f
                        )
                    )
                )
            }
        }
        //设置定位监听
        mLocationClient.setLocationListener(mLocationListener)
        //初始化定位参数
        mLocationOption = AMapLocationClientOption()
        //设置定位模式为高精度模式
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置定位模式为低电模式
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
        //设置定位间隔，单位为毫秒
        mLocationOption.interval = 5 * 1000L
        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true)
        //设置是否允许模拟位置
        mLocationOption.setMockEnable(true)
        //设置只定位一次
        mLocationOption.isOnceLocation = true
        // isOnceLocation is true, so the listener is expected to receive a single fix for this
        // startLocation call.
        mLocationClient.setLocationOption(mLocationOption)
        //启动定位
        mLocationClient.startLocation()
    }

    /**
     * 开始进行poi搜索
     */
    protected fun doSearchQuery(currentPage: Int) {
        // Type and city are left empty, so only keyWord and the page number shape the query.
        val query = PoiSearchV2.Query(keyWord, "", "")
        query.pageSize = 20
        query.pageNum = currentPage
        val poiSearch = PoiSearchV2(this, query)
        poiSearch.setOnPoiSearchListener(this)
        // The search runs asynchronously, and its result comes back to onPoiSearched on this
        // activity.
        poiSearch.searchPOIAsyn()
    }

    /**
     * This is the single backing list for the adapter. Both search modes clear it on refresh and
     * append to it on load-more.
     */
    val listBean = ArrayList<PoiItemV2>()
    var page = 1
    override fun onPoiItemSearched(poiItem: PoiItemV2?, rCode: Int) {


    }

    override fun onPoiSearched(result: PoiResultV2?, rCode: Int) {
        // Both are finished because the callback cannot tell whether a refresh or a load-more
        // started the query.
        binding.smartRefreshLayout.finishRefresh()
        binding.smartRefreshLayout.finishLoadMore()
        // Page 1 starts with a synthetic entry at the camera center, read from centerLatLng. For
        // example, a first page of 20 POIs gives 21 rows, with the center entry at index 0.
        if (page == 1) {
            val point = LatLonPoint(
                centerLatLng.latitude,
                centerLatLng.longitude
            )
            // getAddress runs a second time to obtain the value once the first call shows a
            // non-empty result. Null or empty results become an empty list, which gives the entry
            // an empty snippet.
            val addressList: List<Address>? = if (getAddress(
                    centerLatLng.latitude,
                    centerLatLng.longitude
                )
                    .isNullOrEmpty()
            ) arrayListOf() else
                getAddress(centerLatLng.latitude, centerLatLng.longitude)
            listBean.add(
                if (addressList.isNullOrEmpty()) PoiItemV2("", point, "[位置]", "")
                else PoiItemV2("", point, "[位置]", addressList[0].getAddressLine(0))
            )
        }
        val pt: ArrayList<PoiItemV2>? = result?.pois
        // A null result or an empty pois list only refreshes the display. On page 1 the center
        // entry then shows, but this callback checks no row.
        if (pt.isNullOrEmpty()) {
            binding.recycler.bindingAdapter.notifyDataSetChanged()
        } else {
            listBean.addAll(pt)
            binding.recycler.bindingAdapter.notifyDataSetChanged()
            // On a fresh first page, the view scrolls to the top and row 0, the center entry, is
            // checked as the default choice.
            if (page == 1) {
                binding.recycler.scrollToPosition(0)
                if (listBean.size > 0) {
                    binding.recycler.bindingAdapter.setChecked(0, true)
                } else {
                    binding.recycler.bindingAdapter.checkedAll(false)
                }
            }
        }


    }

    lateinit var centerLatLng: LatLng
    override fun onCameraChange(cameraPosition: CameraPosition?) {


    }

    override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
        // centerLatLng must be set here before any page-1 result is handled, because onPoiSearched
        // reads it.
        centerLatLng = cameraPosition?.target!!
        binding.smartRefreshLayout.setOnRefreshLoadMoreListener(
            object :
                OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // The reset and the query run inside scopeNetLife, which ties them to this
                    // activity's lifecycle.
                    scopeNetLife {
                        page = 1
                        listBean.clear()
                        doSearchQueryRound(centerLatLng, page)
                    }

                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // The increment happens outside scopeNetLife, unlike the refresh path.
                    page++
                    doSearchQueryRound(centerLatLng, page)
                }
            })
        binding.smartRefreshLayout.autoRefresh()
    }

    var resultLatitude = 0.0
    var resultLongitude = 0.0
    var selectFlag = false

    /**
     * This is the zoom used only for the initial camera position built in the location callback.
     */
    private val zoomLevel = 18f
    lateinit var latLng: LatLng
    var keyWord: String = ""
    private var isFirstLoc = true
    var inCityFlag = true

    private var initCenterFlag = true
    var mCity = ""

    /**
     * Runs the nearby search: an empty keyword, 20 items per page, and a circular bound centered
     * on latLng with 1000000 as the radius argument.
     */
    fun doSearchQueryRound(latLng: LatLng, currentPage: Int) {
        val query = PoiSearchV2.Query("", "", "")
        query.setPageSize(20)// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage)// 设置查询页码

        val poiSearch = PoiSearchV2(this, query)
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.bound = PoiSearchV2.SearchBound(LatLonPoint(latLng.latitude, latLng.longitude), 1000000)
        poiSearch.searchPOIAsyn()

    }

}
