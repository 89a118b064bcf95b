/*
 * Runs a Baidu transit route search between the app-wide start and end points, lists each returned
 * line in a RecyclerView, and opens a detail screen when a row is tapped. onCreateViewLazy calls
 * initView, initData and setListener in that order. initData reads the arguments and the shared
 * start/end bean, creates the RoutePlanSearch, starts the first search and builds the adapter.
 * Results arrive asynchronously in onGetTransitRouteResult, which refills mData (sorted unless
 * policy 2), switches between list and empty view, and passes the error code on to
 * OnGetTransitListener. A reverse click from the host RoutePlanActivity updates the endpoints and
 * searches again.
 */
package com.telvator.yixingqd.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.model.bean.RecyclerViewHolder;
import com.telvator.yixingqd.model.bean.StartAndEndBean;
import com.telvator.yixingqd.ui.activity.RoutePlanActivity;
import com.telvator.yixingqd.ui.activity.RoutePlanDetailActivity;
import com.telvator.yixingqd.adapter.BaseRecyclerAdapter;
import com.telvator.yixingqd.h.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 公交路径规划
 */
public class BusRoutePlanFragment extends LazyFragment implements OnGetRoutePlanResultListener {

    /**
     * city comes from the "city" argument, or from TransportationApp.getLocationDesc() when empty;
     * the search sends only the coordinates, and the names are just kept in sync with them.
     */
    private String city, start, arrive;
    private TextView mEmptyText;
    /**
     * Last result that had at least one line; clicks pass it to the detail screen, so it must
     * match what mData was built from.
     */
    private TransitRouteResult mRouteResult;
    private RoutePlanSearch mPlanSearch;
    private RecyclerView mRecyclerView;
    private LoadingDialog mLoadingDialog;
    /**
     * Also picks the sort in sortData: 1 orders by walking distance, 2 keeps the service's order,
     * and any other value orders by duration.
     */
    private int type = 0;//0:时间优先； 1:少步行； 2:少换乘
    /**
     * Read from the "reverse" argument, which newInstence does not put, so it starts false unless
     * set elsewhere; flipped on each reverse click that has a view.
     */
    private boolean isReverse = false;
    private ImageView mEmptyImage;
    /**
     * The same list object is handed to the adapter, so results are cleared and refilled in place
     * rather than replaced.
     */
    private List<TransitRouteLine> mData;
    private BaseRecyclerAdapter<TransitRouteLine> mAdapter;
    private OnGetTransitListener mTransitListener;
    private LatLng startLL, arriveLL;
    private LinearLayout mEmptyLayout;
    /**
     * Replaced in initData by the app-wide bean, and forwarded to the detail screen with each
     * click.
     */
    private StartAndEndBean mStartAndEndBean = new StartAndEndBean();

    /**
     * Turns seconds into text; for example, 3725 gives "1小时" plus 125/60 = 2, so "1小时2分钟", and 600
     * gives "10分钟". Exactly 60 gives "60s", exactly 3600 gives "60分钟", and a remainder of 60 or
     * less drops the minutes, so 3630 gives "1小时".
     */
    private String formatDuration(int duration) {
        String lineInfo;
        if (duration > 60) {
            if (duration > 3600) {
                lineInfo = duration / 3600 + "小时";
                int mod = duration % 3600;
                if (mod > 60) {
                    lineInfo = lineInfo + mod / 60 + "分钟";
                }
            } else {
                lineInfo = duration / 60 + "分钟";
            }
        } else {
            lineInfo = duration + "s";
        }
        return lineInfo;
    }
    /**
     * One listener instance is shared by every row; the row identifies itself only through its
     * tag.
     */
    private View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the adapter position set in convert; the detail screen gets the index
            // of that line in the search result.
            int position = (Integer) v.getTag();
            if (mRouteResult != null) {
                // mData may be sorted differently from the result, so indexOf maps the tapped line
                // back to its index in mRouteResult's own list.
                RoutePlanDetailActivity.openActivity(getContext(), mRouteResult, mRouteResult.getRouteLines().indexOf(mData.get(position)), mStartAndEndBean);
            } else {
                Logger.logError("mRouteResult == null");
            }
        }
    };

    private void initData() {
        mData = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            city = bundle.getString("city");
            type = bundle.getInt("policy");
            isReverse = bundle.getBoolean("reverse");
        }
        // startLL and arriveLL must be non-null here, because searchTransitInfo calls toString on
        // both.
        mStartAndEndBean = TransportationApp.getStartAndEndRoute();
        start = mStartAndEndBean.startName;
        startLL = mStartAndEndBean.startLatLng;
        arrive = mStartAndEndBean.endName;
        arriveLL = mStartAndEndBean.endLatLng;
        mPlanSearch = RoutePlanSearch.newInstance();
        // The search is asynchronous; the adapter built below is ready before any result can be
        // delivered on the main thread.
        searchTransitInfo();
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(manager);
        mAdapter = new BaseRecyclerAdapter<TransitRouteLine>(getContext(), mData) {
            @Override
            public int getItemLayoutId(int i) {
                return R.layout.item_route_plan_line;
            }

            @Override
            public void convert(RecyclerViewHolder holder, int position, TransitRouteLine transitRouteLine) {
                if (transitRouteLine != null) {
                    String distance = FormatUtil.formatDistance(String.valueOf(transitRouteLine.getDistance()));
                    String duration = formatDuration(transitRouteLine.getDuration());
                    String lineName = "";
                    int walkDis = 0;
                    for (TransitRouteLine.TransitStep step : transitRouteLine.getAllStep()) {
                        if (step != null) {
                            if (step.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING) {
                                walkDis += step.getDistance();
                            } else {
                                VehicleInfo vehicleInfo = step.getVehicleInfo();
                                if (vehicleInfo != null) {
                                    if (TextUtils.isEmpty(lineName)) {
                                        lineName = vehicleInfo.getTitle();
                                    } else {
                                        lineName = lineName + " > " + vehicleInfo.getTitle();
                                    }
                                }
                            }
                        }
                    }
                    holder.setText(R.id.tv_item_route_plan_line_name, lineName);
                    // Shown as duration · total distance · 步行 walking distance, with both
                    // distances passed through FormatUtil.formatDistance.
                    holder.setText(R.id.tv_item_route_plan_line_info, duration + " · " + distance + " · 步行" + FormatUtil.formatDistance(String.valueOf(walkDis)));
                    //位置索引
                    holder.itemView.setTag(position);
                    //设置监听
                    holder.itemView.setOnClickListener(mItemClickListener);
                }
            }
        };
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rl_layout_bus_route_plan_list);
        mLoadingDialog = new LoadingDialog(getContext());
        mEmptyLayout = (LinearLayout) findViewById(R.id.ll_layout_bus_route_plan_empty);
        mEmptyImage = (ImageView) findViewById(R.id.iv_fm_bus_route_plan_empty);
        mEmptyText = (TextView) findViewById(R.id.tv_fm_bus_route_plan_empty);
    }

    /**
     * Stores the city and policy in the argument bundle; the listener is set on the instance
     * itself.
     */
    public static BusRoutePlanFragment newInstence(String city, int type, OnGetTransitListener transitListener) {
        Bundle args = new Bundle();
        args.putString("city", city);
        args.putInt("policy", type);
        BusRoutePlanFragment fragment = new BusRoutePlanFragment();
        fragment.setArguments(args);
        fragment.setOnGetTransitListener(transitListener);
        return fragment;
    }

    /**
     * Builds the request from coordinates, scoped to the city, then shows the loading dialog that
     * onGetTransitRouteResult dismisses.
     */
    private void searchTransitInfo() {
        if (TextUtils.isEmpty(city)) {
            city = TransportationApp.getLocationDesc();
        }
        TransitRoutePlanOption rpo = new TransitRoutePlanOption();
        Logger.logError("startLL" + startLL.toString());
        Logger.logError("arriveLL:" + arriveLL.toString());
        rpo.from(PlanNode.withLocation(startLL)).to(PlanNode.withLocation(arriveLL)).city(city);
        // Maps type 0/1/2 to time-first, walk-first and transfer-first, and falls back to
        // time-first for any other value.
        switch (type) {
            case 0:
                rpo.policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST);
                break;
            case 1:
                rpo.policy(TransitRoutePlanOption.TransitPolicy.EBUS_WALK_FIRST);
                break;
            case 2:
                rpo.policy(TransitRoutePlanOption.TransitPolicy.EBUS_TRANSFER_FIRST);
                break;
            default:
                rpo.policy(TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST);
                break;
        }
        mPlanSearch.transitSearch(rpo);
        mLoadingDialog.show();
    }

    private void setListener() {
        mPlanSearch.setOnGetRoutePlanResultListener(this);
        ((RoutePlanActivity) getActivity()).addOnReverseClickListener(new RoutePlanActivity.OnReverseClickListener() {
            @Override
            public void onReverseClick(View view, StartAndEndBean mStartAndEndBean) {
                // A null view lets the activity trigger a re-search without toggling isReverse.
                if (view != null) {
                    isReverse = !isReverse;
                }
                boolean isFinishing = isFinishing();
                if (isFinishing) {
                    return;
                }
                // A null bean keeps the current endpoints and simply repeats the search with them.
                if (mStartAndEndBean != null) {
                    start = mStartAndEndBean.startName;
                    startLL = mStartAndEndBean.startLatLng;
                    arriveLL = mStartAndEndBean.endLatLng;
                    arrive = mStartAndEndBean.endName;
                    BusRoutePlanFragment.this.mStartAndEndBean = mStartAndEndBean;
                }
                searchTransitInfo();
            }
        });
    }

    /**
     * Sums the distances of walking steps only. Any exception while iterating is logged, and the
     * sum reached so far is returned. It is boxed so the comparator can use compareTo.
     */
    private Integer getWalkDis(TransitRouteLine transitRouteLine) {
        int walkDis = 0;
        try {
            for (TransitRouteLine.TransitStep step : transitRouteLine.getAllStep()) {
                if (step.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING) {
                    walkDis += step.getDistance();
                }
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
        return walkDis;
    }

    /**
     * Appends to mData and sorts the whole list, so the caller clears mData first. Both orders are
     * ascending, and Collections.sort is stable, so ties keep the order the service returned.
     */
    private void sortData(List<TransitRouteLine> transitRouteLines) {
        mData.addAll(transitRouteLines);
        Collections.sort(mData, new Comparator<TransitRouteLine>() {
            @Override
            public int compare(TransitRouteLine o1, TransitRouteLine o2) {
                if (type == 1) {
                    return getWalkDis(o1).compareTo(getWalkDis(o2));
                }
                return Integer.valueOf(o1.getDuration()).compareTo(Integer.valueOf(o2.getDuration()));
            }
        });
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // initView must run before initData, because initData uses mRecyclerView and
        // searchTransitInfo shows mLoadingDialog.
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.layout_bus_route_plan_list);
        initView();
        initData();
        setListener();
    }

    @Override
    public void onDestroy() {
        // Releases the search object created in initData; it can be null if the lazy view was
        // never created.
        if (mPlanSearch != null) {
            mPlanSearch.destroy();
        }
        super.onDestroy();
    }

    /**
     * Only transit searches are issued here, so this and the other non-transit callbacks required
     * by the listener interface are left empty.
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        SearchResult.ERRORNO error = transitRouteResult.error;
        if (error == SearchResult.ERRORNO.NO_ERROR) {
            mEmptyLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // On NO_ERROR the list is made visible, but mData and mRouteResult are replaced only
            // when the result has at least one line.
            if (transitRouteResult.getRouteLines() != null && transitRouteResult.getRouteLines().size() > 0) {
                mRouteResult = transitRouteResult;
                mData.clear();
                // Policy 2 (fewest transfers) keeps the lines in the order the service returned
                // them.
                if (type == 2) {
                    mData.addAll(transitRouteResult.getRouteLines());
                } else {
                    sortData(transitRouteResult.getRouteLines());
                }
                mAdapter.notifyDataSetChanged();
            }
        } else {
            Logger.logError(error.toString());
            mData.clear();
            mAdapter.notifyDataSetChanged();
            // Too-close endpoints get a walking hint with no image; every other error shows the
            // image and the no-data text.
            if (transitRouteResult.error == SearchResult.ERRORNO.ST_EN_TOO_NEAR) {
                mEmptyImage.setVisibility(View.GONE);
                mEmptyText.setText("距离较近，建议步行");
            } else {
                mEmptyImage.setVisibility(View.VISIBLE);
                mEmptyText.setText("暂无数据");
            }
            mEmptyLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }
        // Runs for success and failure alike, so the host always learns the outcome of each
        // search.
        if (mTransitListener != null) {
            mTransitListener.onGetTransitRouteResult(transitRouteResult.error);
        }
    }

    public void setOnGetTransitListener(OnGetTransitListener onTransitListener) {
        mTransitListener = onTransitListener;
    }

    /**
     * Lets the host react to the error code of each transit search, for example to update its own
     * views.
     */
    public interface OnGetTransitListener {
        void onGetTransitRouteResult(SearchResult.ERRORNO error);
    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }
}
