/*
 * Shows nearby parking in four tabs whose pages are built only after the first usable location fix
 * arrives. startLocating creates a Baidu LocationClient that reports to MyLocationListener. The
 * first fix with real coordinates is stored in the static latLng, the client is stopped, and a
 * SET_VIEW message makes myHandler build the pager once, with fragments that receive that
 * position. The selected page is tracked in page and translated into a type code for
 * AroundMapActivity, and the code that comes back is translated into a tab again. Permission
 * results and request code 300 lead back into locating or into checkPermissions.
 */
package com.telvator.yixingqd.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.cache.ParkCache;
import com.telvator.yixingqd.util.NaviHelper;
import com.telvator.yixingqd.adapter.TabPagerAdapter;
import com.telvator.yixingqd.presenter.RequestHandler;
import com.telvator.yixingqd.ui.fragment.AroundParkFragment;

import java.util.ArrayList;
import java.util.List;

public class AroundActivity extends BaseTitleCompatActivity {
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private MyLocationListener mMyLocationListener;
    private LocationClient mLocationClient;
    private static final int SET_VIEW = 1;
    /**
     * Last accepted fix, written by MyLocationListener before it posts SET_VIEW; setupViewPager
     * reads it, so the fragments are created only after it holds this activity's fix.
     */
    public static LatLng latLng;
    /**
     * Only assigned in location(), where it is cleared; while it is false, initData starts
     * locating at once.
     */
    private boolean requestPermission;
    /**
     * Index of the selected pager page (0 to 3), updated in onPageSelected and read by the map
     * button.
     */
    private int page = 0;
    private static final int REQUEST_LIST_CODE = 1001;

    @Override
    protected String getTitleString() {
        return getString(R.string.my_nearby);
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_around;
    }

    @Override
    protected RequestHandler providePresenter() {
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (!requestPermission) {
            startLocating();
        }
        NaviHelper.initNavi(this);
    }

    @Override
    protected void initMenuView() {
        tvMenu.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.ic_map), null, null);
        tvMenu.setText(R.string.str_map);
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Maps the tab index to the type code sent to AroundMapActivity: page 0 gives 2, 1
                // gives 1, 2 gives 3 and 3 gives 4; onActivityResult applies the reverse mapping.
                // Any other page puts no type extra in the intent.
                switch (page) {
                    case 0:
                        intent.putExtra("type", 2);
                        break;
                    case 1:
                        intent.putExtra("type", 1);
                        break;
                    case 2:
                        intent.putExtra("type", 3);
                        break;
                    case 3:
                        intent.putExtra("type", 4);
                        break;
                }
                intent.setClass(AroundActivity.this, AroundMapActivity.class);
                startActivityForResult(intent, REQUEST_LIST_CODE);
            }
        });
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    protected void initView() {
        super.initView();
        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.viewPager);
        initTabLayout();

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                page = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTabLayout() {
        TabLayout.Tab tab1 = mTabLayout.newTab();
        tab1.setText("停车场");
        mTabLayout.addTab(tab1, true);
        TabLayout.Tab tab2 = mTabLayout.newTab();
        tab2.setText("共享车位");
        mTabLayout.addTab(tab2, false);
        TabLayout.Tab tab3 = mTabLayout.newTab();
        tab3.setText("充电站");
        mTabLayout.addTab(tab3, false);
        TabLayout.Tab tab4 = mTabLayout.newTab();
        tab4.setText("包月车位");
        mTabLayout.addTab(tab4, false);
    }

    /**
     * Restarts locating after the location permissions were not refused, but skips it when the
     * activity is already finishing.
     */
    private void location() {
        if (!isFinishing()) {
            requestPermission = false;
            startLocating();
        }
    }

    /**
     * Creates one AroundParkFragment per tab, in the same order as initTabLayout, each given its
     * tab index and the current latLng. The off-screen limit of 5 exceeds the four pages, so every
     * page stays alive once created.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new AroundParkFragment().newInstance(0, latLng), "停车场");
        adapter.addFragment(new AroundParkFragment().newInstance(1, latLng), "共享车位");
        adapter.addFragment(new AroundParkFragment().newInstance(2, latLng), "充电站");
        adapter.addFragment(new AroundParkFragment().newInstance(3, latLng), "包月车位");
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(5);
    }

    /**
     * Guards the one-time pager setup, so a later SET_VIEW, for example after a relocation through
     * location(), does not rebuild the pages.
     */
    private boolean isFirst = true;
    /**
     * Views are built here rather than in the location callback; the callback only posts SET_VIEW
     * to this handler.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SET_VIEW) {
                if (isFirst) {
                    setupViewPager(mViewPager);
                    // setupWithViewPager replaces the tabs added in initTabLayout with tabs made
                    // from the adapter's titles, so the icons must be set afterwards, on the new
                    // tabs.
                    mTabLayout.setupWithViewPager(mViewPager);
                    mTabLayout.getTabAt(0).setIcon(R.drawable.tab_park);
                    mTabLayout.getTabAt(1).setIcon(R.drawable.tab_share);
                    mTabLayout.getTabAt(2).setIcon(R.drawable.tab_charge);
                    mTabLayout.getTabAt(3).setIcon(R.drawable.tab_monthly);
                    isFirst = false;
                }

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Stops and unregisters any previous client first, so that only the newest client reports to
     * this activity. It then asks for high-accuracy bd09ll fixes with address, every 3000 ms,
     * until the listener accepts one.
     */
    private void startLocating() {
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(mMyLocationListener);
            mLocationClient.stop();
        }
        mLocationClient = new LocationClient(getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);

        LocationClientOption option = new LocationClientOption();

        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        // 打开gps
        option.setOpenGps(true);
        // 设置坐标类型 bd09ll
        option.setCoorType("bd09ll");
        // 设置定位间隔(单位毫秒)
        option.setScanSpan(3000);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setIgnoreKillProcess(false);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        mLocationClient.requestLocation();
    }

    @Override
    protected void onDestroy() {
        // Only a started client is stopped here; the listener already nulls the client after a
        // good fix, so this matters when the activity closes before any fix arrives.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    /**
     * Collects each permission that was not granted. If a location permission was refused, a
     * settings dialog appears only when shouldShowRationalePermissions returns false, and nothing
     * else happens. If no location permission was refused, locating restarts, even when other
     * permissions were refused.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> passList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            int grantTag = grantResults[i];
            if (grantTag != PackageManager.PERMISSION_GRANTED) {
                String per = permissions[i];
                passList.add(per);
            }
        }
        if (passList.contains(Manifest.permission.ACCESS_FINE_LOCATION) || passList.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (!shouldShowRationalePermissions(passList.toArray(new String[passList.size()]))) {
                showSettingDialog(this);
            }
        } else {
            location();
        }
    }


    public class MyLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            // A latitude or longitude equal to Double.MIN_VALUE is treated as a failed fix: the
            // settings dialog is shown once, guarded by showDialog, and the client keeps scanning
            // for the next report.
            if (Double.MIN_VALUE == location.getLatitude() || Double.MIN_VALUE == location.getLongitude()) {
                if (!showDialog) {
                    showSettingDialog(AroundActivity.this,true);
                    showDialog = true;
                }
                return;
            }
            dismiss();
            // Order matters: latLng must be set before SET_VIEW is posted, because the handler
            // builds the fragments from it.
            latLng = new LatLng(location.getLatitude(), location.getLongitude());
            Message message = new Message();
            message.what = SET_VIEW;
            myHandler.sendMessage(message);
            // Stops after the first good fix, so the 3000 ms scan span only drives retries while
            // the fixes are unusable.
            if (mLocationClient != null) {
                mLocationClient.unRegisterLocationListener(mMyLocationListener);
                mLocationClient.stop();
                mLocationClient = null;
            }
            ParkCache.getInstance().setCityName(location.getAddrStr());
            ParkCache.getInstance().setCityId(location.getCity());
            ParkCache.getInstance().setLocation(latLng);
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {}
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 300 runs checkPermissions again.
            case 300:
                checkPermissions();
                break;
            case REQUEST_LIST_CODE:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        int type = data.getIntExtra("type", 0);
                        int currentItem = 0;
                        // Reverse of the map button's mapping: type 2 selects tab 0, 1 selects 1,
                        // 3 selects 2 and 4 selects 3. Any other value is used as the tab index
                        // directly, so 0, the default when the extra is missing, selects the first
                        // tab.
                        switch (type) {
                            default:
                                currentItem = type;
                                break;
                            case 2:
                                currentItem = 0;
                                break;
                            case 1:
                                currentItem = 1;
                                break;
                            case 3:
                                currentItem = 2;
                                break;
                            case 4:
                                currentItem = 3;
                                break;
                        }
                        mViewPager.setCurrentItem(currentItem);
                    }
                }
                break;
        }
    }
}
