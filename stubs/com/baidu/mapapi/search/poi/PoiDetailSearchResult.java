// Stand-in for the Baidu map SDK's PoiDetailSearchResult (not served by any registry): the app only receives it in
// OnGetPoiSearchResultListener, and the stand-in never sends it.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {
}
