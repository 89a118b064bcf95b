/*
 * Shows a planned transit route as a list: a start row, walking rows, bus or subway rows, and an
 * end row. getItemViewType picks the row type from the position and the step type, and
 * getItemLayoutId maps that type to a layout. For a bus or subway row, convert searches the line
 * with the Baidu bus-line search, keeps the stations from boarding to alighting, and shows them in
 * a nested RecyclerView. It caches them by row position. A checkbox on the row shows or hides that
 * nested station list.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.search.busline.BusLineSearch;
import com.baidu.mapapi.search.busline.BusLineSearchOption;
import com.baidu.mapapi.search.busline.OnGetBusLineSearchResultListener;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.model.bean.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 规划线路详情
 */

public class BusRouteDetailAdapter extends BaseRecyclerAdapter<TransitRouteLine.TransitStep> {

    private LinearLayoutManager layoutManager;
    private String endName;
    private String startName;
    /**
     * Maps a row position, as a string, to the station list found for it, so binding a row again
     * does not search again. The entry for a row stays until the adapter is discarded.
     */
    private Map<String,List> busLinesCache;//站点缓存，以postion为key

    public BusRouteDetailAdapter(Context context, List<TransitRouteLine.TransitStep> data, String startName, String endName) {
        super(context, data);
        this.startName = startName;
        this.endName = endName;
        busLinesCache = new HashMap<>();
    }

    /**
     * One listener is shared by every bus row. It finds its row through the holder stored as the
     * checkbox tag in convert and shows the station list when checked or hides it when unchecked.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            RecyclerViewHolder holder = (RecyclerViewHolder) buttonView.getTag();
            View rl = holder.getView(R.id.rl_item_route_plan_detail_bus);
            if(isChecked){
                rl.setVisibility(View.VISIBLE);
            } else {
                rl.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The first and last positions are always endpoint rows, whatever step they hold. With 4
        // steps, positions 0 and 3 give type 0, and positions 1 and 2 give 2 for walking, 1 for
        // bus or subway, or 3 for anything else.
        if (position == 0 || position == mData.size() - 1) {
            return 0;
        } else if (mData.size() > position) {
            TransitRouteLine.TransitStep transitStep = mData.get(position);
            switch (transitStep.getStepType()) {
                case WAKLING:
                    return 2;
                case SUBWAY:
                case BUSLINE:
                    return 1;
                default:
                    break;
            }
        }
        return 3;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        switch (viewType) {
            case 0:
                return R.layout.item_route_plan_detail_endpoint;
            case 1:
                return R.layout.item_route_plan_detail_bus;
            case 2:
                return R.layout.item_route_plan_detail_walk;

            default:
                return 3;
        }
    }

    @Override
    public void convert(final RecyclerViewHolder holder, final int position, final TransitRouteLine.TransitStep data) {
        switch (getItemViewType(position)) {
            case 0:
                // At row 0 the start name is shown; at the last row the end name is shown.
                if (position == 0) {
                    holder.setImageResource(R.id.iv_item_act_route_plan_detail_endpoint, R.mipmap.ic_place_arrive_green);
                    // An empty name is replaced with the "current place" string and saved back
                    // into the field, so later binds use the same text.
                    if (TextUtils.isEmpty(startName))
                        startName = mContext.getResources().getString(R.string.string_bus_current_place);
                    holder.setText(R.id.tv_item_act_route_plan_detail_title, mContext.getResources().getString(R.string.string_bus_route_plan_start) + startName + ")");
                } else {
                    holder.setImageResource(R.id.iv_item_act_route_plan_detail_endpoint, R.mipmap.ic_place_arrive_red);
                    if (TextUtils.isEmpty(endName))
                        endName = mContext.getResources().getString(R.string.string_bus_current_place);
                    holder.setText(R.id.tv_item_act_route_plan_detail_title, mContext.getResources().getString(R.string.string_bus_route_plan_end) + endName + ")");
                }
                break;

            case 1:
                if (data == null)
                    return;
                // Bus steps use the default dot icons and a light line color. Subway steps use a
                // subway icon, a darker color and tinted dots.
                if(data.getStepType()== TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE){
                    holder.setImageResource(R.id.iv_item_route_plan_detail_bus_start, R.mipmap.bus_line_point);
                    holder.setImageResource(R.id.iv_item_route_plan_detail_bus_end, R.mipmap.bus_line_point);
                    holder.setBackground(R.id.view_item_route_plan_detail_bus_line, R.color.blue_67CEFA);
                }else {
                    //地铁换乘
                    holder.setImageResource(R.id.iv_item_route_plan_detail_bus_trans,R.mipmap.ic_bus_subway);
                    holder.setBackground(R.id.tv_item_route_plan_detail_bus_name,R.color.blue_0682d1);
                    holder.setBackground(R.id.view_item_route_plan_detail_bus_line, R.color.blue_0682d1);

                    // mutate() gives this drawable its own state, so the tint does not change
                    // other uses of the same dot image.
                    Drawable iconDraw = DrawableCompat.wrap(ContextCompat.getDrawable(mContext, R.mipmap.bus_line_point)).mutate();
                    DrawableCompat.setTint(iconDraw, mContext.getResources().getColor(R.color.blue_0682d1));
                    holder.setImageDrawable(R.id.iv_item_route_plan_detail_bus_start,iconDraw);
                    holder.setImageDrawable(R.id.iv_item_route_plan_detail_bus_end, iconDraw);
                }

                final VehicleInfo vehicleInfo = data.getVehicleInfo();
                String startUid = data.getEntrance().getUid();
                String endUid = data.getExit().getUid();
                // The nested adapter gets this same list object, so stations added later by the
                // search callback appear after its notifyDataSetChanged.
                final List<BusLineResult.BusStation> stops = new ArrayList<>();
                if (vehicleInfo != null) {
                    holder.setText(R.id.tv_item_route_plan_detail_bus_name, vehicleInfo.getTitle());
                    holder.setText(R.id.tv_item_route_plan_detail_bus_start, data.getEntrance().getTitle());
                    holder.setText(R.id.tv_item_route_plan_detail_bus_arrive, data.getExit().getTitle());
                    holder.setText(R.id.cb_item_route_plan_detail_bus, vehicleInfo.getPassStationNum() + "站 ");

                    // The cache is keyed by position, so a cached list is used only for the row at
                    // that same position.
                    if(busLinesCache.get(String.valueOf(position))==null) {//检查是否有缓存
                        try {
                            //获取bus line 的result
                            final BusLineSearch search = BusLineSearch.newInstance();
                            //监听线路查询
                            search.searchBusLine(new BusLineSearchOption().city(TransportationApp.getLocationDesc()).uid(vehicleInfo.getUid()));
                            // The callback may run after the holder has been reused for another
                            // row; the position check below stops it from updating that other row.
                            search.setOnGetBusLineSearchResultListener(new OnGetBusLineSearchResultListener() {
                                @Override
                                public void onGetBusLineResult(BusLineResult busLineResult) {
                                    if (busLineResult != null && busLineResult.error == SearchResult.ERRORNO.NO_ERROR) {
                                        //获取busline的站点
                                        boolean isFondStart = false;
                                        // Stations from the entrance through the exit are kept.
                                        // For line A,B,C,D,E with entrance B and exit D: A is
                                        // skipped, B is added once when matched, C is added, D is
                                        // added and then ends the loop, giving B,C,D. If the exit
                                        // comes before the entrance, the loop ends early with
                                        // nothing kept.
                                        for (BusLineResult.BusStation station : busLineResult.getStations()) {
                                            if (isFondStart) {
                                                stops.add(station);
                                            }
                                            if (station.getUid().equals(data.getEntrance().getUid())) {
                                                if (!isFondStart) {
                                                    stops.add(station);//把起点加入
                                                }
                                                isFondStart = true;
                                            }
                                            if (station.getUid().equals(data.getExit().getUid())) {
                                                break;
                                            }
                                        }
                                        // The result is cached even if the row has moved, so the
                                        // next bind of this position reads it from the cache.
                                        busLinesCache.put(String.valueOf(position),stops);
                                        // getAdapterPosition is compared with the position
                                        // captured at bind time, so the nested list and the
                                        // "towards" text update only if the holder still shows
                                        // this step.
                                        if (holder.getAdapterPosition() == position) {
                                            ((RecyclerView) holder.getView(R.id.rl_item_route_plan_detail_bus)).getAdapter().notifyDataSetChanged();
                                            if (busLineResult.getStations().size() > 0)
                                                holder.setText(R.id.tv_item_route_plan_detail_bus_to, "开往 " + busLineResult.getStations().get(busLineResult.getStations().size() - 1).getTitle());
                                        }
                                    } else {
                                        Toast.makeText(mContext, "抱歉，未找到结果", Toast.LENGTH_LONG).show();
                                    }
                                    // Each search object is used for one query and released after
                                    // its first result, success or not.
                                    search.destroy();
                                }
                            });
                        }catch (Exception e){
                            Logger.logError(e.toString());
                        }
                    }else{
                        //使用缓存，不用再次查询了
                        stops.addAll(busLinesCache.get(String.valueOf(position)));
                    }

                    // A new layout manager and a new station adapter are set on every bind, so a
                    // reused holder never keeps another row's stations.
                    RecyclerView rv = (RecyclerView) holder.getView(R.id.rl_item_route_plan_detail_bus);
                    layoutManager = new LinearLayoutManager(mContext);
                    rv.setLayoutManager(layoutManager);
                    BusStopAdapter busStopAdapter = new BusStopAdapter(mContext, stops);
                    rv.setAdapter(busStopAdapter);
                    if (stops.size() > 0)
                        holder.setText(R.id.tv_item_route_plan_detail_bus_to, "开往 " + stops.get(stops.size() - 1).getTitle());
                }
                // The holder is stored as the checkbox tag so the shared checkedChangeListener can
                // find this row's station list.
                holder.setTag(R.id.cb_item_route_plan_detail_bus,holder);
                holder.setOnCheckedChangeListener(R.id.cb_item_route_plan_detail_bus,checkedChangeListener);
                break;

            case 2:
                if (data == null) {
                    return;
                }
                // Duration is in seconds and divided as an integer, so 150 seconds shows as 2
                // minutes.
                String info = "步行"+data.getDistance()+"米   约"+data.getDuration()/60+"分钟";
                holder.setText(R.id.tv_item_route_plan_detail_walk_text, info);
                break;

            default:
                break;
        }
    }

    //路线详情站点
    public class BusStopAdapter extends BaseRecyclerAdapter<BusLineResult.BusStation> {

        /**
         * Nested adapter for one bus row. It shows one station name per row from the list given by
         * convert.
         */
        public BusStopAdapter(Context context, List<BusLineResult.BusStation> data) {
            super(context, data);
        }

        @Override
        public int getItemLayoutId(int viewType) {
            return R.layout.item_route_line_bus_stop;
        }

        @Override
        public void convert(RecyclerViewHolder holder, int position, BusLineResult.BusStation data) {
            holder.setText(R.id.tv_item_route_line_bus_stop_name, data.getTitle());
        }
    }
}
