/*
 * Lets the user pick a place by typing into a search box backed by the Baidu suggestion search,
 * with earlier picks offered as a history list. While the box is empty the list shows history rows
 * read from TransportConfig; each keystroke of non-empty text requests suggestions for mCity, and
 * MyGetSuggestionResultListener swaps a new MatrixCursor into the same SearchHistoryAdapter.
 * Tapping a row goes through onQueryTextSubmit, which moves the entry to the front of the stored
 * history and then opens RoutePlanActivity or returns the place to the caller. The suggestion
 * search lives from onCreate until onDestroy and is recreated on demand if it was released.
 */
package com.telvator.yixingqd.ui.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.ui.weight.ClearEditText;
import com.telvator.yixingqd.adapter.SearchHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "SearchActivity";
    public static final String PARAM_CITY = "param_city";
    public static final String PAGE_TYPE = "page_type";
    /**
     * Column layout shared by the history and suggestion cursors: a row number, the place name, a
     * district text, and pt as "longitude,latitude" (empty when the suggestion had no
     * coordinates).
     */
    private static final String[] COLUMNS = { "_id", "key", "district", "pt" };

    private RelativeLayout toolHead;
    private ImageView ivBack;
    private ClearEditText etSearch;
    private TextView tvSearchResult;
    private ListView listSearch;

    private SuggestionSearch mSuggestionSearch;
    private MyGetSuggestionResultListener mSuggestionListener;
    private SearchHistoryAdapter mSuggestionsAdapter;
    private String mCity;
    /**
     * Page type 1 makes a chosen place open RoutePlanActivity; any other value (default 0) returns
     * it to the caller as an activity result.
     */
    private int pageType = 0;
    private View mFooterParent;
    private View mFooter;
    private boolean hasSame;

    private TextView mRecentlyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat only the translucent status flag is available; on Lollipop and later the
        // window is laid out fullscreen behind a transparent status bar, which is why initView
        // pads the toolbar by the status bar height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build
                .VERSION_CODES.LOLLIPOP) {
            //透明状态栏
            getWindow().
                    addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager
                    .LayoutParams
                    .FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.activity_search);

        // initView must run before initControl, because initControl uses listSearch, mFooter and
        // mRecentlyView; the text watcher reads mCity only when text changes, so the extras can be
        // read after it is attached.
        initView();
        setListener();
        if (getIntent() != null) {
            mCity = getIntent().getStringExtra(PARAM_CITY);
            pageType = getIntent().getIntExtra(PAGE_TYPE, 0);
        }
        String message = "mCity:" + mCity;
        initControl();
    }

    private void initControl() {
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionListener = new MyGetSuggestionResultListener();
        mSuggestionSearch.setOnGetSuggestionResultListener(mSuggestionListener);
        // The list starts out showing stored history; the footer and the recent label are hidden
        // when there is none.
        if (mSuggestionsAdapter == null) {
            MatrixCursor cursor = updateHistorySearchCursor();
            mSuggestionsAdapter = new SearchHistoryAdapter(this, cursor);
        }
        if (mSuggestionsAdapter.getCount() == 0) {
            mFooter.setVisibility(View.GONE);
            mRecentlyView.setVisibility(View.GONE);
        }
        listSearch.setAdapter(mSuggestionsAdapter);
        listSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                String message = "position:" + arg2 + ",getCount:" + mSuggestionsAdapter.getCount();
                // With one footer and no headers, the footer sits at position getCount(); with
                // three history rows, positions 0 to 2 are places and 3 is the footer, which
                // clears the history only while it is shown.
                if (arg2 == mSuggestionsAdapter.getCount()) {
                    if (mFooter.getVisibility() == View.VISIBLE) {
                        clearSearchHistory();
                    }
                } else {
                    // The item is read as a Cursor and its columns are fetched by name, so this
                    // works for both history and suggestion rows.
                    Cursor c = (Cursor) mSuggestionsAdapter.getItem(arg2);
                    final String key = c.getString(c.getColumnIndex("key"));
                    final String district = c.getString(c.getColumnIndex("district"));
                    final String pt = c.getString(c.getColumnIndex("pt"));
                    onQueryTextSubmit(key, district, pt);
                }

            }
        });
    }

    private void initView() {
        toolHead = (RelativeLayout) findViewById(R.id.tool_head);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        etSearch = (ClearEditText) findViewById(R.id.et_search);
        tvSearchResult = (TextView) findViewById(R.id.tv_search_result);
        listSearch = (ListView) findViewById(R.id.list_search);
        // The footer is inflated with no parent and added before any adapter is set on the list.
        mFooterParent = LayoutInflater.from(this).inflate(R.layout.list_footer_layout, null);
        mFooter = mFooterParent.findViewById(R.id.mFooter);
        listSearch.addFooterView(mFooterParent);
        mRecentlyView = (TextView) findViewById(R.id.tv_search_recently);

        //让状态栏高度占位
        toolHead.setPadding(0, FormatUtil.getStatusBarHeight(this), 0, 0);
    }

    private void setListener() {
        ivBack.setOnClickListener(this);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Empty text switches back to the history view and hides the cancel icon;
                // non-empty text shows the icon and queries suggestions.
                final String key = arg0.toString();
                if (TextUtils.isEmpty(key)) {
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            null, null);
                    MatrixCursor cursor = updateHistorySearchCursor();
                    if (mSuggestionsAdapter == null) {
                        mSuggestionsAdapter = new SearchHistoryAdapter(SearchActivity.this, cursor);
                    } else {
                        mSuggestionsAdapter.changeCursor(cursor);
                    }
                    listSearch.setVisibility(View.VISIBLE);
                    tvSearchResult.setVisibility(View.GONE);
                    mSuggestionsAdapter.notifyDataSetChanged();
                    return;
                } else {
                    etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.mipmap.ic_search_cancel), null);
                    // The search is recreated here if it was destroyed, so a suggestion request
                    // never runs on a null instance.
                    if (mSuggestionSearch == null) {
                        mSuggestionSearch = SuggestionSearch.newInstance();
                        if (mSuggestionListener == null) {
                            mSuggestionListener = new MyGetSuggestionResultListener();
                        }
                        mSuggestionSearch.setOnGetSuggestionResultListener(mSuggestionListener);
                    }
                }
                // Without a city extra the query falls back to the str_china string, and that
                // value is kept in mCity for later keystrokes.
                if (TextUtils.isEmpty(mCity))
                    mCity = getString(R.string.str_china);
                mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                        .keyword(key)
                        .city(mCity));
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }


    /**
     * Only ACTION_SEARCH intents are acted on, and the query is only shown in a toast.
     */
    private void handleIntent(Intent intent) {
        // Get the intent, verify the action and get the query
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            doMySearch(query);
        }
    }

    private void doMySearch(String query) {
        Toast.makeText(this, "do search " + query, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after destroy lets the text watcher build a fresh instance if text
        // changes again.
        if (mSuggestionSearch != null) {
            mSuggestionSearch.destroy();
            mSuggestionSearch = null;
        }
    }


    /**
     * Moves str to the front of the comma-separated history and drops any older equal entry;
     * stored "A,B,C," with str "B" becomes "B,A,C,", and empty storage becomes "B,". The list has
     * no length limit.
     */
    private void restoreSearchHistory(String str) {
        final String rs = TransportConfig.getInstance(SearchActivity.this).
                getString(getString(R.string.sp_search_history));
        if (TextUtils.isEmpty(rs)) {
            TransportConfig.getInstance(SearchActivity.this).putString(getString(R.string.sp_search_history), str + ",");
        } else {
            // split discards the trailing empty string left by the final comma, so no blank entry
            // is carried over.
            String[] strs = rs.split(",");
            String newStr = "";
            for (String sr : strs) {
                if (!sr.equals(str)) {
                    newStr += sr + ",";
                }
            }
            String ns = str + "," + newStr;
            TransportConfig.getInstance(SearchActivity.this).putString(getString(R.string.sp_search_history), ns);
        }
    }

    /**
     * Always returns true; a row with an empty pt is neither saved nor acted on, so suggestions
     * without coordinates do nothing when tapped.
     */
    public boolean onQueryTextSubmit(String key, String district, String pt) {
        if (!TextUtils.isEmpty(district)) {
            // History entries are key__district__longitude__latitude; pt "116.4,39.9" for key Park
            // and district Haidian is saved as "Park__Haidian__116.4__39.9".
            final String textSubmit = key + "__" + district;
            if (!TextUtils.isEmpty(pt)) {
                final String[] strs = pt.split(",");
                restoreSearchHistory(textSubmit + "__" + strs[0] + "__" + strs[1]);
            } else {
                return true;
            }
        } else {
            if (!TextUtils.isEmpty(pt)) {
                final String[] strs = pt.split(",");
                // With no district the second field stays empty ("Park____116.4__39.9"), so
                // splitting on "__" still yields four fields and updateHistorySearchCursor keeps
                // the entry.
                restoreSearchHistory(key + "____" + strs[0] + "__" + strs[1]);
            } else {
                return true;
            }
        }
        if (!TextUtils.isEmpty(pt)) {
            Intent intent = new Intent();
            intent.putExtra("keyword", key);
            intent.putExtra("district", district);
            intent.putExtra("pt", pt);
            // The route page is started without finishing, so going back returns to this search;
            // otherwise the place goes back to the caller and this activity closes.
            if (pageType == 1) {
                intent.setClass(this, RoutePlanActivity.class);
                startActivity(intent);
            } else {
                setResult(RESULT_OK, intent);
                finish();
            }
            return true;
        } else {
            Toast.makeText(this, "请选择下面的地点！", Toast.LENGTH_LONG).show();
            return true;
        }
    }

    /**
     * 获取查询建议结果 以查询建议结果适配器的数据源方式加载到搜索框
     */
    private class MyGetSuggestionResultListener implements OnGetSuggestionResultListener {
        @Override
        public void onGetSuggestionResult(SuggestionResult res) {
            // Each callback builds a fresh cursor; the adapter's changeCursor replaces the one it
            // held.
            final MatrixCursor cursor = new MatrixCursor(COLUMNS);
            List<String> mListstr = new ArrayList<String>();
            List<LatLng> mListPos = new ArrayList<LatLng>();
            if (res == null || res.getAllSuggestions() == null || res.getAllSuggestions().size() == 0) {
                // Nothing was added to the cursor, so it is closed and the "no result" text
                // replaces the list.
                cursor.close();
                listSearch.setVisibility(View.GONE);
                tvSearchResult.setVisibility(View.VISIBLE);
                return;
            }
            listSearch.setVisibility(View.VISIBLE);
            tvSearchResult.setVisibility(View.GONE);
            for (int i = 0; i < res.getAllSuggestions().size(); i++) {
                SuggestionResult.SuggestionInfo info = res.getAllSuggestions().get(i);
                String message = "i:" + i + ",key:" + info.key + ",city:" + info.city + ",district:" + info.district + ",pt:" + info.pt + ",uid:" + info.uid;
                // Suggestions without a key are skipped. Row ids come from the row count before
                // each add, so they run 0, 1, 2 even when rows are skipped.
                if (info.key != null) {
                    if (info.pt == null) {
                        // Without coordinates the district column holds only the city and pt is
                        // empty.
                        cursor.addRow(new String[]{
                                String.valueOf(cursor.getCount()), info.key, info.city, ""});
                    } else {
                        //第一条记录
                        if (i == 0) {
                            hasSame = true;
                        } else {
                            if (info.key.equals(res.getAllSuggestions().get(0).key)) {
                                hasSame = true;
                            }
                        }
                        // pt is stored longitude first, matching the order onQueryTextSubmit
                        // splits and saves.
                        final String s = String.valueOf(info.pt.longitude) + "," + String.valueOf(info.pt.latitude);
                        final String str = info.key;
                        cursor.addRow(new String[]{
                                String.valueOf(cursor.getCount()), str, info.city + info.district, s});
                    }
                }
            }
            mSuggestionsAdapter.changeCursor(cursor);
            mSuggestionsAdapter.notifyDataSetChanged();
        }
    }

    private MatrixCursor updateHistorySearchCursor() {
        final MatrixCursor cursor = new MatrixCursor(COLUMNS);
        String strS = TransportConfig.getInstance(SearchActivity.this).
                getString(getString(R.string.sp_search_history));
        String[] strArray = null;
        // An empty or missing stored value leaves strArray null and returns an empty cursor.
        if (!TextUtils.isEmpty(strS))
            strArray = strS.split(",");
        if (strArray != null && strArray.length > 0) {
            int cursorCount = 0;
            for (String str : strArray) {
                // Empty pieces are skipped, so a run of commas adds no blank rows.
                if (!TextUtils.isEmpty(str)) {
                    String[] strs = str.split("__");
                    // A valid entry splits on "__" into more than three fields;
                    // "Park__Haidian__116.4__39.9" yields key Park, district Haidian, and fields 2
                    // and 3 rejoined as pt "116.4,39.9".
                    if (strs != null && strs.length > 3) {
                        strs[2] += ("," + strs[3]);
                        if (strs.length > 2)
                            cursor.addRow(new String[]{
                                    String.valueOf(cursorCount), strs[0], strs[1], strs[2]});
                        else
                            cursor.addRow(new String[]{
                                    String.valueOf(cursorCount), strs[0], "(历史搜索)", ""});
                        cursorCount++;
                    } else {
                        // A malformed entry deletes the whole stored history, and only the rows
                        // built before it are returned.
                        TransportConfig.getInstance(this).remove(getString(R.string.sp_search_history));
                        return cursor;
                    }
                }
            }
        }
        return cursor;
    }

    /**
     * After removing the key the rebuilt cursor is empty, so the list shows no rows and the footer
     * is hidden.
     */
    private void clearSearchHistory() {
        TransportConfig.getInstance(SearchActivity.this).remove(getString(R.string.sp_search_history));
        MatrixCursor cursor = updateHistorySearchCursor();
        mSuggestionsAdapter.changeCursor(cursor);
        mFooter.setVisibility(View.GONE);
    }
}
