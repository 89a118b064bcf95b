/*
 * Walks the place-search path. pickPlace types a keyword into the search screen, picks the first
 * suggestion and returns the Intent that starts route planning. The test opens that screen, lays
 * out its transit plans and follows the first plan into its leg details. It also checks that the
 * walk button starts navigation with a route node. located fixes the app's location first, so the
 * search and plans have a known origin and city.
 */
package com.telvator.yixingqd.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.ui.activity.BNavigateActivity;
import com.telvator.yixingqd.ui.activity.RoutePlanActivity;
import com.telvator.yixingqd.ui.activity.RoutePlanDetailActivity;
import com.telvator.yixingqd.ui.activity.SearchActivity;
import com.telvator.yixingqd.ui.weight.ClearEditText;

import org.junit.Before;
import org.junit.Test;

/** D7/D6/I3: a place search lists suggestions; the pick plans transit routes and walking navigation. */
public class PlaceSearchRouteTest extends MapsTestCase {

    @Before
    public void located() {
        TransportationApp.setLocation(36.07338, 120.38906, 10f, "香港中路", "青岛市");
    }

    private Intent pickPlace() {
        // PAGE_TYPE 1 is the mode whose pick starts RoutePlanActivity, as the wait below expects;
        // PARAM_CITY gives the search its city.
        Intent start = new Intent(app(), SearchActivity.class).putExtra(SearchActivity.PAGE_TYPE, 1)
                .putExtra(SearchActivity.PARAM_CITY, "青岛市");
        SearchActivity search = open(SearchActivity.class, start);
        ((ClearEditText) search.findViewById(R.id.et_search)).setText("五四广场");
        ListView list = (ListView) search.findViewById(R.id.list_search);
        // The adapter also counts the (hidden) clear-history footer.
        waitUntil(() -> list.getAdapter().getCount() > 2);
        // The row is built with getView and clicked at position 0, the first suggestion.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return waitForStarted(search, RoutePlanActivity.class);
    }

    private static String allText(android.view.View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(allText(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    @Test
    public void pickedPlaceGetsTransitPlansWithLegsAndWalkingNavigation() {
        Intent plan = pickPlace();
        // The picked place reaches the route screen as the keyword extra.
        assertEquals("五四广场", plan.getStringExtra("keyword"));
        RoutePlanActivity route = open(RoutePlanActivity.class, plan);
        assertEquals("五四广场", text(route.getWindow().getDecorView(), R.id.tv_act_route_plan_arrive_name));
        RecyclerView lines = (RecyclerView) route.findViewById(R.id.rl_layout_bus_route_plan_list);
        waitUntil(() -> lines.getAdapter() != null && lines.getAdapter().getItemCount() > 0);
        // The plan rows exist as children only after measure and layout.
        lines.measure(0, 0);
        lines.layout(0, 0, 1080, 1920);
        android.view.View first = lines.getChildAt(0);
        String lineName = text(first, R.id.tv_item_route_plan_line_name);
        assertTrue(lineName.length() > 0);
        first.performClick();
        Intent detail = waitForStarted(route, RoutePlanDetailActivity.class);
        RoutePlanDetailActivity legs = open(RoutePlanDetailActivity.class, detail);
        RecyclerView steps = (RecyclerView) legs.findViewById(R.id.rl_act_route_plan_detail_recycler);
        steps.measure(0, 0);
        steps.layout(0, 0, 1080, 5000);
        // The legs between a blank start and end row; the first ride is the plan's first line.
        assertTrue(steps.getAdapter().getItemCount() >= 3);
        // A plan with transfers joins its lines with ' > ', so only the first line is looked for
        // among the legs.
        assertTrue(allText(steps).contains(lineName.split(" > ")[0]));

        // Back on the plan screen, the walk icon passes the destination to navigation as a
        // routePlanNode extra.
        route.findViewById(R.id.iv_act_route_plan_walk).performClick();
        Intent navi = waitForStarted(route, BNavigateActivity.class);
        assertTrue(navi.getExtras().containsKey("routePlanNode"));
    }
}
