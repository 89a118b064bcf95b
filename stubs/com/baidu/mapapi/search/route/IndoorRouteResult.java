// Stand-in for the Baidu map SDK's IndoorRouteResult (not served by any registry): the app only receives it in
// OnGetRoutePlanResultListener, and the stand-in never sends it.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
}
