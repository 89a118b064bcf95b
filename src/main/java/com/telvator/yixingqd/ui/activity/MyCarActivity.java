/*
 * Loads the user's bound plates through SimpleDataPresenter, keyed by the stored mobile number,
 * and shows them in a swipeable list. Plate responses are cached in TransportConfig as JSON. When
 * a response is null or fails, the cached bound plates are shown instead. Unbinding runs from the
 * adapter's delete callback, through a confirm dialog, to presenter.deletePlate, and the answer
 * arrives in responseBind. After the first successful unbind, each later plate load also posts a
 * ToggleEvent carrying the user id. The bind screen's result replaces the list or triggers a
 * reload.
 */
package com.telvator.yixingqd.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import com.daimajia.swipe.util.Attributes;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.adapter.PlateListAdapter;
import com.telvator.yixingqd.event.ToggleEvent;
import com.telvator.yixingqd.presenter.PlateCallback;
import com.telvator.yixingqd.presenter.SimpleDataPresenter;
import com.telvator.yixingqd.session.TransportConfig;
import com.telvator.yixingqd.util.FormatUtil;
import com.telvator.yixingqd.util.Logger;
import com.telvator.yixingqd.model.bean.CommonBean;
import com.telvator.yixingqd.model.bean.PlateBean;
import com.telvator.yixingqd.model.bean.PlateInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's bound plates. Swiping a row unbinds that plate, and the adapter's add row opens
 * the bind screen.
 */
public class MyCarActivity extends BaseTitleCompatActivity<SimpleDataPresenter> implements PlateCallback ,PlateListAdapter.OnPlateDeleteListener{

    /**
     * Request code passed to startActivityForResult for the bind screen and matched in
     * onActivityResult.
     */
    private  static  final  int BIND_REQUEST_CODE = 1;
    private  ListView mCarLv;
    /**
     * Plates currently in the adapter; its size is also the position of the adapter's add row.
     */
    private List<PlateInfo> mList;
    private PlateListAdapter mAdapter;
    /**
     * Set only when an unbind succeeds, and nothing here clears it, so from then on each plate
     * response or load error posts a ToggleEvent.
     */
    boolean deletaPlate;

    @Override
    protected SimpleDataPresenter providePresenter() {
        return new SimpleDataPresenter(MyCarActivity.this,this);
    }

    public void showLoading() {

    }

    public void hideLoading() {

    }



    @Override
    protected void initData(Bundle savedInstanceState) {
        presenter.queryPlates(TransportConfig.getInstance(MyCarActivity.this).getMobile());
    }
    @Override
    protected void initView() {
        super.initView();
        mCarLv = (ListView) findViewById(R.id.list_car);
        // Plate rows have no click action; only the adapter's add row opens the bind screen.
        mCarLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the adapter's add row comes after the last plate
                if(position == mList.size()){
                    Intent intent = new Intent();
                    intent.setClass(MyCarActivity.this, PlateBindActivity.class);
                    startActivityForResult(intent, BIND_REQUEST_CODE);
                }
            }
        });

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        View footerView = layoutInflater.inflate(R.layout.my_car_footer, null, false);

        // The footer is added before any adapter is set, which older ListView versions require.
        // With no header, the footer comes after the adapter's add row and has no click action.
        mCarLv.addFooterView(footerView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_car;
    }

    @Override
    protected String getTitleString() {
        return "我的车辆";
    }

    @Override
    protected int getToolBarNavigationIcon() {
        return 0;
    }

    @Override
    protected void onClickToolBarNavigationIcon() {
        finish();
    }

    @Override
    public void onGetPlateError(String error) {
        if(isFinishing()){
            return;
        }
        if (deletaPlate) {
            //解绑
            EventBus.getDefault().post(new ToggleEvent(true, TransportConfig.getInstance(this).getUid()));
        }
        // Falls back to the plates cached by an earlier successful load, or to an empty list if
        // there are none.
        mList = TransportConfig.getInstance(this).getBindedPlate().carInfo;
        if(mList==null){
            mList = new ArrayList<>();
        }
        setPlateData();


    }

    /**
     * The adapter is created once, on the first data, and is then only given new lists, so the
     * ListView keeps the same adapter and footer.
     */
    private void setPlateData(){
        if(mList == null){
            mList = new ArrayList<>();
        }
        if (mAdapter == null) {
            mAdapter = new PlateListAdapter(this, mList,this);
            // Single mode lets only one row be swiped open at a time.
            mAdapter.setSwipeMode(Attributes.Mode.Single);
            mCarLv.setAdapter(mAdapter);
        } else {
            mAdapter.setPlates(mList);
        }

    }

    @Override
    public void onErrorResponse(String error) {
        if(isFinishing()){
            return;
        }
        ToastShort("车牌解除绑定失败，请稍后再试！");
        // Hands the unchanged list back to the adapter after a failed unbind.
        mAdapter.setPlates(mList);
    }

    @Override
    public void responsePlate(PlateBean plateResult) {
        if(isFinishing()){
            return;
        }
        // A null result falls back to the cached bound plates; a real result is first written to
        // that cache so later failures can show it.
        if(plateResult==null){
            plateResult = TransportConfig.getInstance(this).getBindedPlate();
        }else {
            TransportConfig.getInstance(this).setBindedCarInfos(new Gson().toJson(plateResult));
            savePlateArray(plateResult.carInfo);
        }
        if (deletaPlate) {
            //解绑
            EventBus.getDefault().post(new ToggleEvent(true, TransportConfig.getInstance(this).getUid()));
        }
        if(plateResult!=null){
            mList = plateResult.carInfo;
        }
        setPlateData();


    }

    @Override
    public void responseBind(CommonBean commonBean) {
        if(isFinishing()) return;
        if(commonBean != null){
            savePlateArray(commonBean.getCarInfo());
            // A result of 1 marks success; any other result gets no message and leaves the list as
            // it is.
            if(commonBean.getResult() == 1){//解绑成功
                ToastShort("解绑成功");
                deletaPlate = true;
                //请求更新一次绑定车牌的缓存数据
                if(commonBean.getCarInfo()==null){
                    presenter.queryPlates(TransportConfig.getInstance(this).getMobile());
                }else {
                    mList = commonBean.getCarInfo();
                    mAdapter.setPlates(mList);
                }


            }
        }
    }

    @Override
    public void deletePlate(int position) {
        // The position comes from the adapter and indexes mList, so it must be a plate row and not
        // the add row.
        PlateInfo plateInfo = mList.get(position);
        deleteDialog(plateInfo);
    }
    private void deleteDialog(final PlateInfo plateInfo){
        if(plateInfo==null){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.format_unbind_plate, FormatUtil.addMiddleDot(plateInfo.getCar_number())));
        builder.setPositiveButton(R.string.pickerview_submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // The unbind request sends the stored mobile number and the plate's id; its answer
               // is handled in responseBind or onErrorResponse.
               presenter.deletePlate(TransportConfig.getInstance(MyCarActivity.this).getMobile(),plateInfo.getId());
            }
        });
        builder.setNegativeButton(R.string.pickerview_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        // Zero is RESULT_CANCELED, so backing out of the bind screen changes nothing.
        if (result == 0) {
            return;
        }
        switch (request) {
            case BIND_REQUEST_CODE:
                Logger.logDebug("data:"+data);
                // A result carrying a "plate_bind" list replaces the shown plates directly; a
                // result with no data falls back to a fresh query.
                if(data!=null) {
                    mList = data.getParcelableArrayListExtra("plate_bind");
                    mAdapter.setPlates(mList);
                }else{
                    presenter.queryPlates(TransportConfig.getInstance(this).getMobile());
                }
                break;

        }
    }
}
