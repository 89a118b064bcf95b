// Stand-in for the Baidu map SDK's WalkingRouteResult (not served by any registry): the app reads
// nothing from it, so it carries the error code only.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
