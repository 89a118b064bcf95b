/*
 * Lists parking spots or charge points taken from ParkCache, picking the adapter by the
 * key_park_type extra, and re-queries them around a place the user searches for. A search goes
 * from SearchActivity to onActivityResult, then to a PoiSearch city query, then to onGetPoiResult,
 * which asks the NaviManager presenter for parks or charge points near the first POI that has a
 * location. The presenter's answers arrive in responseParks or responseChargePoint, which write
 * ParkCache and refill the list. mLatlng, mPoiResult and mSearchDistrict carry the latest search
 * between these steps and are packed into the result intent when the screen closes. Item taps
 * start navigation, detail screens or card purchase screens.
 */
package com.telvator.yixingqd.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.adapter.ChargePointAdapter2;
import com.telvator.yixingqd.adapter.ParkListAdapter;
import com.telvator.yixingqd.adapter.ParkListAdapter2;
import com.telvator.yixingqd.cache.ParkCache;
import com.telvator.yixingqd.model.bean.AroundShareParksBean;
import com.telvator.yixingqd.model.bean.ChargePointInfo;
import com.telvator.yixingqd.model.bean.ChargePointInfoBean;
import com.telvator.yixingqd.model.bean.ParkInfoBean;
import com.telvator.yixingqd.presenter.DataCallback;
import com.telvator.yixingqd.presenter.NaviManager;
import com.telvator.yixingqd.ui.weight.DividerItemDecoration;
import com.telvator.yixingqd.util.Logger;

import java.util.Iterator;
import java.util.List;

/**
 * 搜索结果解析
 * 列表-地图展示
 */

public class ListMapActivity extends BaseMapSearchCompatActivity<NaviManager> implements View.OnClickListener, ParkListAdapter.OnItemClickListener,
        DataCallback, OnGetPoiSearchResultListener, ParkListAdapter2.ItemClickListener, ChargePointAdapter2.OnItemClickListener {
    /**
     * Request code for SearchActivity; its result is handled in onActivityResult and starts a city
     * POI search.
     */
    public static final int REQUEST_CODE_SUGGEST = 1000;
    /**
     * Request code for ChargeDetailActivity; the returned stationID, acable and dcable are written
     * back into the matching item of chargeInfos.
     */
    public static final int REQUEST_CHARGE_DETAIL = 1004;

    /**
     * Center used by the refresh button: starts as the cached device location and is replaced by
     * the location of the first POI in a search result that has one.
     */
    private LatLng mLatlng;
    private PoiSearch mPoiSearch;
    /**
     * Last POI result that led to a park request; cleared when a new search is opened and sent
     * back as poi_result on close, so it may be null.
     */
    private PoiResult mPoiResult;
    /**
     * Device location from ParkCache, used as the start point for routing and passed alongside the
     * POI location in search-driven requests.
     */
    private LatLng mCurrentLatlng;
    private String mCurrentAddress;
    /**
     * District returned by SearchActivity; when non-empty it is used instead of mCity as the
     * search city and is returned on close.
     */
    private String mSearchDistrict;
    /**
     * City id from ParkCache, passed to SearchActivity and used as the search city when no
     * district came back.
     */
    private String mCity;

    private ParkListAdapter mShareParkListAdapter;
    private ParkListAdapter2 mAroundParkListAdapter;
    private ChargePointAdapter2 mChargeListAdapter;
    /**
     * Type 4 is also handled and shares the share-park adapter with type 1.
     */
    int parkType; //1共享车位，2附近车位，3充电车位

    private RecyclerView recyclerView;
    private FrameLayout flList;

    /**
     * Charge points read from ParkCache by fillRecycler for type 3; onActivityResult edits these
     * items in place before redrawing the adapter.
     */
    private List<ChargePointInfo> chargeInfos;

    @Override
    protected String getTitleString() {
        // Reads parkType from the same extra as initData, so the field holds the intent value
        // whichever of the two runs first; it is 0 when the extra is absent.
        parkType = getIntent().getIntExtra("key_park_type", 0);
        if (parkType == 1) {
            return "共享车位";
        } else if (parkType == 4) {
            return "长租办理";
        } else {
            // Types 2 and 3, and a missing extra, get no title string.
            return null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_map;
    }

    @Override
    protected int getToolChildLayout() {
        return R.layout.tool_search_view;
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        Intent intent = getIntent();
        parkType = intent.getIntExtra("key_park_type", 0);

        // A non-empty search_title replaces the search box text and removes its drawables so the
        // text stands alone.
        String title = intent.getStringExtra("search_title");
        if (title != null && title.length() > 0) {
            tvSearchTitle.setText(title);
            tvSearchTitle.setCompoundDrawables(null, null, null, null);
        }

        // Seeds city, location and address from ParkCache; mLatlng starts equal to the device
        // location until a search moves it.
        mCity = ParkCache.getInstance().getCityId();
        mCurrentLatlng = ParkCache.getInstance().getLocation();
        mLatlng = mCurrentLatlng;
        mCurrentAddress = ParkCache.getInstance().getCityName();
        presenter.initNavi(this);

        tvMenu.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.ic_map), null, null);
        tvMenu.setText(R.string.str_map);
        // Fills the list from the park list cached by the previous screen; for type 3 the argument
        // is ignored and charge points are read from the cache instead.
        fillRecycler(ParkCache.getInstance().getParkInfos(), parkType);
        setListener();

        // The PoiSearch instance must exist before onActivityResult can start a city search.
        initialize();
        // Clears the cached nearby parks once the list has been filled from the cache.
        ParkCache.getInstance().setNearbyParks((List) null);
    }

    @Override
    protected void initView() {
        super.initView();
        flList = findViewById(R.id.fl_list);
        recyclerView = findViewById(R.id.recycler_view);
    }

    /**
     * Creates the PoiSearch instance and routes its callbacks to this activity's onGetPoiResult;
     * it is released in onDestroy.
     */
    private void initialize() {
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
    }

    /**
     * Binds the list for the given type, creating each adapter lazily: the layout manager and
     * divider are attached only with the first adapter, so repeated calls just swap the data
     * instead of stacking dividers. Types 1, 2 and 4 show the empty state but still pass the empty
     * or null list on; type 3 ignores parks, reads charge points from ParkCache and returns before
     * touching the adapter when there are none. Any other type does nothing.
     */
    private void fillRecycler(List<ParkInfoBean> parks, int parkType) {
        if (parkType == 1) {
            if (null == parks || parks.size() == 0) {
                refreshAbnormalView(true, false);
            }
            if (mShareParkListAdapter == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(layoutManager);

                DividerItemDecoration divider = new DividerItemDecoration(this,
                        1, getResources().getDrawable(R.drawable.recycler_gray_divider));
                divider.setHeight(1);
                recyclerView.addItemDecoration(divider);

                mShareParkListAdapter = new ParkListAdapter(this);
                mShareParkListAdapter.setParkList(parks);
                recyclerView.setAdapter(mShareParkListAdapter);
            } else {
                mShareParkListAdapter.setParkList(parks);
            }
            // The click listener is set again on every call, not only when the adapter is created.
            mShareParkListAdapter.setOnItemClickListener(this);
        } else if (parkType == 2) {
            if (null == parks || parks.size() == 0) {
                refreshAbnormalView(true, false);
            }
            if (mAroundParkListAdapter == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(layoutManager);

                DividerItemDecoration divider = new DividerItemDecoration(this,
                        1, getResources().getDrawable(R.drawable.recycler_gray_divider));
                divider.setHeight(1);
                recyclerView.addItemDecoration(divider);

                mAroundParkListAdapter = new ParkListAdapter2(this);
                mAroundParkListAdapter.setParks(parks);
                recyclerView.setAdapter(mAroundParkListAdapter);
            } else {
                mAroundParkListAdapter.setParks(parks);
            }
            mAroundParkListAdapter.setOnItemClickListener(this);
        } else if (parkType == 3) {
            // 充电车位
            this.chargeInfos = ParkCache.getInstance().getNearbyChargePoints();
            if (this.chargeInfos == null || this.chargeInfos.size() == 0) {
                refreshAbnormalView(true, false);
                return;
            }
            Logger.logError("size" + this.chargeInfos.size());
            if (mChargeListAdapter == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(layoutManager);

                DividerItemDecoration divider = new DividerItemDecoration(this,
                        1, getResources().getDrawable(R.drawable.recycler_gray_divider));
                divider.setHeight(1);
                recyclerView.addItemDecoration(divider);

                mChargeListAdapter = new ChargePointAdapter2(this);
                mChargeListAdapter.setChargePoints(chargeInfos);
                recyclerView.setAdapter(mChargeListAdapter);
            } else {
                mChargeListAdapter.setChargePoints(chargeInfos);
            }
            mChargeListAdapter.setOnItemClickListener(this);
        }  else if (parkType == 4){
            // Type 4 reuses the type 1 adapter field, so one ParkListAdapter instance serves both
            // types.
            if (null == parks || parks.size() == 0) {
                refreshAbnormalView(true, false);
            }
            if (mShareParkListAdapter == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                recyclerView.setHasFixedSize(true);
                recyclerView.setLayoutManager(layoutManager);

                DividerItemDecoration divider = new DividerItemDecoration(this,
                        1, getResources().getDrawable(R.drawable.recycler_gray_divider));
                divider.setHeight(1);
                recyclerView.addItemDecoration(divider);

                mShareParkListAdapter = new ParkListAdapter(this);
                mShareParkListAdapter.setParkList(parks);
                recyclerView.setAdapter(mShareParkListAdapter);
            } else {
                mShareParkListAdapter.setParkList(parks);
            }
            mShareParkListAdapter.setOnItemClickListener(this);
        }
    }

    /**
     * Handles two request codes. For REQUEST_CHARGE_DETAIL with RESULT_OK, every charge item whose
     * station id equals the returned stationID gets the returned acable and dcable (0 when absent)
     * and the whole list is redrawn. For REQUEST_CODE_SUGGEST with RESULT_OK, a non-empty keyword
     * becomes the title and starts a city POI search; an empty keyword clears the title and
     * restores the search icon. Any other request code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CHARGE_DETAIL && resultCode == Activity.RESULT_OK) {
            String stationId = intent.getStringExtra("stationID");
            int acable = intent.getIntExtra("acable", 0);
            int dcable = intent.getIntExtra("dcable", 0);
            for (ChargePointInfo chargePointInfo : chargeInfos) {
                if (chargePointInfo != null) {
                    if (chargePointInfo.getStation_id().equals(stationId)) {
                        chargePointInfo.setDcable(dcable);
                        chargePointInfo.setAcable(acable);
                    }
                }
            }
            mChargeListAdapter.notifyDataSetChanged();
            return;
        }
        if (requestCode != REQUEST_CODE_SUGGEST) {
            return;
        }
        Logger.logError("requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            String keyword = intent.getStringExtra("keyword");
            String pt = intent.getStringExtra("pt");

            mSearchDistrict = intent.getStringExtra("district");
            Logger.logError("query:" + keyword + "," + "pt:" + pt + "," + "district:" + mSearchDistrict);
            if (!TextUtils.isEmpty(keyword)) {
                tvSearchTitle.setText(keyword);
                tvSearchTitle.setCompoundDrawables(null, null, null, null);

                if (!TextUtils.isEmpty(mSearchDistrict)) {
                    // When the district text contains the string_city resource, its first three
                    // characters are dropped before it is used as the search city; otherwise the
                    // district is used whole.
                    String city = mSearchDistrict;
                    if (city.contains(getResources().getString(R.string.string_city))) {
                        city = city.substring(3);
                    }
                    PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption();
                    poiCitySearchOption.city(city);
                    poiCitySearchOption.keyword(keyword);
                    // 设置检索分页容量，也就是后续调用nextPoi()方法时一页的检索最多返回的查询结果个数
                    poiCitySearchOption.pageCapacity(2);
                    mPoiSearch.searchInCity(poiCitySearchOption);
                } else {
                    // Without a district the search uses the city id from ParkCache, with the same
                    // two-result page.
                    PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption();
                    poiCitySearchOption.city(mCity);
                    poiCitySearchOption.keyword(keyword);
                    poiCitySearchOption.pageCapacity(2);
                    mPoiSearch.searchInCity(poiCitySearchOption);
                }
            } else {
                tvSearchTitle.setText("");
                Drawable drawable = getResources().getDrawable(R.mipmap.ic_search);
                // setCompoundDrawables needs explicit bounds, so the icon is sized to its minimum
                // width and height before being placed on the left.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvSearchTitle.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    /**
     * Stores the park's peak period in ParkCache before a card screen opens.
     */
    private void setPeriod(ParkInfoBean parkInfo) {
        ParkCache.getInstance().setPeakPeriod(parkInfo.getPeakPeriod());
    }

    /**
     * Returns RESULT_OK with poi_result, which is null when no located POI was found since the
     * last search opened, plus keyword and district only when they are non-empty; keyword is put
     * as the title's CharSequence. The map button and toolbar icon build the same intent.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("poi_result", mPoiResult);
        if (tvSearchTitle.getText() != null && tvSearchTitle.getText().length() > 0) {
            data.putExtra("keyword", tvSearchTitle.getText());
        }
        if (mSearchDistrict != null && mSearchDistrict.length() > 0) {
            data.putExtra("district", mSearchDistrict);
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                // Refresh re-queries around mLatlng, which after a search is the POI location
                // rather than the device location; type 3 asks for charge points and every other
                // type asks for around parks tagged btn_refresh.
                if (parkType == 3) {
                    presenter.requestChargePoints(17.0F, mLatlng, null, true);
                } else {
                    presenter.requestAroundParks(mLatlng, parkType, 17.0F, "btn_refresh",
                            true);
                }
                break;
            case R.id.rl_search:
                // Dropped before searching so that, if the next search finds no located POI,
                // closing does not return the earlier result.
                mPoiResult = null;
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("city", mCity);
                startActivityForResult(intent, REQUEST_CODE_SUGGEST);
                break;
            // The map button closes the list and hands back the same search state as
            // onBackPressed.
            case R.id.tv_menu:
                Intent data = new Intent();
                data.putExtra("poi_result", mPoiResult);
                if (tvSearchTitle.getText() != null && tvSearchTitle.getText().length() > 0) {
                    data.putExtra("keyword", tvSearchTitle.getText());
                }
                if (mSearchDistrict != null && mSearchDistrict.length() > 0) {
                    data.putExtra("district", mSearchDistrict);
                }
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
        }
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        Intent data = new Intent();
        data.putExtra("poi_result", mPoiResult);
        if (tvSearchTitle.getText() != null && tvSearchTitle.getText().length() > 0) {
            data.putExtra("keyword", tvSearchTitle.getText());
        }
        if (mSearchDistrict != null && mSearchDistrict.length() > 0) {
            data.putExtra("district", mSearchDistrict);
        }
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void responseChargePoint(ChargePointInfoBean chargePointInfoBean) {
        // Responses that arrive after the activity starts finishing are ignored, so no view work
        // runs on a closing screen.
        if (isFinishing()) {
            return;
        }
        // The empty flag covers a null bean, null data and an empty list alike.
        boolean empty = chargePointInfoBean == null || chargePointInfoBean.getData() == null
                || chargePointInfoBean.getData().size() == 0;
        refreshAbnormalView(empty, false);
        if (chargePointInfoBean == null) {
            ParkCache.getInstance().setNearbyChargePoints((List<ChargePointInfo>) null);
            // fillRecycler reads charge points from ParkCache, so the cache is cleared first; with
            // none cached it shows the empty state and returns.
            fillRecycler(null, 3);
            return;
        }
        Logger.logError("size1" + (chargePointInfoBean.getData() == null ? 0 : chargePointInfoBean.getData().size()));
        // The bean's equipId is stored as the app's current city.
        TransportationApp.setCurrentCity(chargePointInfoBean.getEquipId());
        // The cache must be written before fillRecycler(null, 3), since that call reads the list
        // back from ParkCache.
        ParkCache.getInstance().setNearbyChargePoints(chargePointInfoBean.getData());
        ParkCache.getInstance().setNearbyParks(chargePointInfoBean.getDistances());
        fillRecycler(null, 3);
    }

    @Override
    public void responseError(String msg) {
        // Errors only switch the abnormal view, with the second flag set; the list keeps its
        // current data.
        refreshAbnormalView(false, true);
    }

    @Override
    public void responseData(Object object) {

    }

    @Override
    public void responseParks(AroundShareParksBean parkInfos) {
        if (isFinishing()) {
            return;
        }
        boolean empty = parkInfos == null || parkInfos.getData() == null || parkInfos.getData().size() == 0;
        refreshAbnormalView(empty, false);
        if (parkInfos == null) {
            ParkCache.getInstance().setNearbyParks((List) null);
            fillRecycler(null, parkType);
            return;
        }
        ParkCache.getInstance().setNearbyParks(parkInfos.getData());
        ParkCache.getInstance().setNearbyParks(parkInfos.getDistances());
        // Unlike the charge path, the park list is passed straight to fillRecycler for the current
        // parkType.
        fillRecycler(parkInfos.getData(), parkType);
    }

    /**
     * Starts BNavigateActivity with the planned route node packed as a Serializable under
     * routePlanNode.
     */
    public void responseRoutePlanNode(BNRoutePlanNode sNode) {
        Intent intent = new Intent(this, BNavigateActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("routePlanNode", sNode);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Uses only the first POI with a location: it becomes mLatlng and mPoiResult, and a request
     * goes out for parks or charge points around it with the device location as the other point;
     * later POIs are not checked. unVerify counts POIs skipped for lacking a location. With two
     * POIs where only the second has one, unVerify ends at 1, the request uses the second POI and
     * no toast appears; an empty list leaves 0 equal to 0 and shows destination_undefined.
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        if (result == null) {
            Toast.makeText(this, R.string.poi_no_result, Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            List<PoiInfo> pois = result.getAllPoi();
            if (pois != null) {
                int unVerify = 0;
                Iterator iterator = pois.iterator();
                while (iterator.hasNext()) {
                    PoiInfo info = (PoiInfo) iterator.next();
                    if (info.location != null) {
                        mLatlng = info.location;
                        mPoiResult = result;
                        if (parkType == 3) {
                            presenter.requestChargePoints(17.0F, mCurrentLatlng, info.location, true);
                        } else {
                            presenter.requestAroundParks(mCurrentLatlng, info.location, parkType, 17.0F,
                                    "onGetPoiResult", true);
                        }
                        break;
                    }
                    unVerify++;
                }
                if (pois.size() == unVerify) {
                    //所有POI都没有地址信息。
                    Toast.makeText(this, R.string.destination_undefined, Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                Toast.makeText(this, R.string.poi_no_result, Toast.LENGTH_SHORT).show();
            }
        } else if (result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            //搜索结果为空
            Toast.makeText(this, "没有任何查询结果！", Toast.LENGTH_SHORT).show();
        } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            //存在搜索歧义，即检索城市名等关键字和当前城市不相符的情况，如关键字“北京”切换到上海，需要弹出异常提示框
        } else {
            // Error codes other than the three checked above get this toast, while
            // AMBIGUOUS_KEYWORD shows nothing.
            Toast.makeText(this, "搜索出错了！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult result) {

    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult result) {

    }

    /**
     * Wires the map button, search box and refresh button to onClick; initData calls it after the
     * list is filled.
     */
    @Override
    protected void setListener() {
        super.setListener();
        tvMenu.setOnClickListener(this);
        mRlSearch.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
    }

    public void showLoading() {

    }

    public void hideLoading() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the PoiSearch and nulls the field, so a later destroy call finds nothing to
        // release.
        if (null != mPoiSearch) {
            mPoiSearch.destroy();
            mPoiSearch = null;
        }
    }

    /**
     * parkType here is the adapter's argument, not the field. iv_navigate routes from the device
     * location and cached address to the park. fl_park_item opens ShareParkDetailActivity for
     * types 1 and 4 and AroundParkDetailActivity for any other value. The card buttons store the
     * peak period first, then open the matching card screen with the park's id, price, name,
     * protocol and monthlypay.
     */
    @Override
    public void onItemClick(View v, ParkInfoBean parkInfo, int parkType) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_navigate:
                presenter.routeToPark(this, mCurrentLatlng, mCurrentAddress, parkInfo);
                break;
            case R.id.fl_park_item:
                if (parkInfo != null) {
                    Logger.logError("parkType:" + parkType);
                    if (parkType == 1) {
                        intent = new Intent(this, ShareParkDetailActivity.class);
                    } else if (parkType == 2) {
                        intent = new Intent(this, AroundParkDetailActivity.class);
                    } else if (parkType == 4) {
                        intent = new Intent(this, ShareParkDetailActivity.class);
                    } else {
                        intent = new Intent(this, AroundParkDetailActivity.class);
                    }
                    intent.putExtra("park_info", parkInfo);
                    startActivity(intent);
                }
                break;
            case R.id.tv_day_card:
                if (parkInfo != null) {
                    setPeriod(parkInfo);
                    DayCardActivity.launchActivity(this, parkInfo.getId(), parkInfo.getDay_price(), parkInfo.getName(), parkInfo.getSharedParkingProtocol(),parkInfo.getMonthlypay());
                }
                break;
            case R.id.tv_month_card:
                if (parkInfo != null) {
                    setPeriod(parkInfo);
                    MonthCardActivity.launchActivity(this, parkInfo.getId(), parkInfo.getMonth_price(), parkInfo.getName(), parkInfo.getSharedParkingProtocol(),parkInfo.getMonthlypay());
                }
                break;
            case R.id.tv_season_card:
                if (parkInfo != null) {
                    setPeriod(parkInfo);
                    // YearCardActivity serves three cards, told apart by the int passed after the
                    // name: 3 for season, 5 for half year and 4 for year.
                    YearCardActivity.launchActivity(this, parkInfo.getId(), parkInfo.getSeason_price(), parkInfo.getName(), 3, parkInfo.getSharedParkingProtocol(),parkInfo.getMonthlypay());
                }
                break;
            case R.id.tv_half_year_card:
                if (parkInfo != null) {
                    setPeriod(parkInfo);
                    YearCardActivity.launchActivity(this, parkInfo.getId(), parkInfo.getHalfYearPrice(), parkInfo.getName(), 5, parkInfo.getSharedParkingProtocol(),parkInfo.getMonthlypay());
                }
                break;
            case R.id.tv_year_card:
                if (parkInfo != null) {
                    setPeriod(parkInfo);
                    YearCardActivity.launchActivity(this, parkInfo.getId(), parkInfo.getYear_price(), parkInfo.getName(), 4, parkInfo.getSharedParkingProtocol(),parkInfo.getMonthlypay());
                }
                break;

        }
    }

    @Override
    protected NaviManager providePresenter() {
        return new NaviManager(this, this);
    }

    /**
     * iv_navigate routes from the device location to the charge point; fl_charge_item opens
     * ChargeDetailActivity for a result, so edited charger counts come back through
     * onActivityResult under REQUEST_CHARGE_DETAIL.
     */
    @Override
    public void onItemClick(View v, ChargePointInfo chargeInfo, int parkType) {
        switch (v.getId()) {
            case R.id.iv_navigate:
                presenter.routeToChargePoint(this, mCurrentLatlng, mCurrentAddress, chargeInfo);
                break;
            case R.id.fl_charge_item:
                if (chargeInfo != null) {
                    Intent intent = new Intent(this, ChargeDetailActivity.class);
                    intent.putExtra("charge_info", chargeInfo);
                    startActivityForResult(intent, REQUEST_CHARGE_DETAIL);
                }
                break;
        }
    }
}
