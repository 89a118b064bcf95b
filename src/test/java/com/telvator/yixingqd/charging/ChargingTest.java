/*
 * Tests charging end to end: finding a station's piles and scanning one, starting, polling and
 * stopping a charge, paying a finished charge order by balance, and the station map's markers. The
 * scan test drives the real capture path: the preview surface callbacks open the camera, and a
 * generated frame carrying a QR code is passed to the preview callback. The resulting code and
 * result intent are then fed back to the detail screen. The other tests start screens directly and
 * check both the views and the backend Store's user, such as its charging session, charge orders,
 * bills and balance.
 */
package com.telvator.yixingqd.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.PlaceData;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.camera.CameraManager;
import com.telvator.yixingqd.model.bean.ChargeOrder;
import com.telvator.yixingqd.model.bean.ChargePointInfo;
import com.telvator.yixingqd.ui.activity.CaptureActivity;
import com.telvator.yixingqd.ui.activity.ChargeDetailActivity;
import com.telvator.yixingqd.ui.activity.ChargeOrderDetailActivity;
import com.telvator.yixingqd.ui.activity.ChargePointMapActivity;
import com.telvator.yixingqd.ui.activity.ScanChargeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import backend.Store;

public class ChargingTest extends AppTestCase {

    /** A landscape grey frame (luminance plane, then chroma) with a QR code of text in its middle. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code takes a third of the shorter side; for a 640×480 preview that is 160 pixels,
        // placed at left 240 and top 160.
        int side = Math.min(width, height) / 3;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // width × height × 3 / 2 bytes hold a full luminance plane followed by chroma at half
        // size, e.g. 460800 bytes for 640×480.
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0xff);
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only the luminance plane is written: dark modules become 0 against the 0xff
                // fill, which is enough for the decoder to find the code.
                if (qr.get(x, y)) frame[(top + y) * width + left + x] = 0;
            }
        }
        return frame;
    }

    @Test
    public void stationDetailListsPilesAndScannedPileOpensWithItsState() throws Exception {
        // Registering camera 0 lets the capture screen's camera open under Robolectric.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ChargePointInfo station = new ChargePointInfo();
        station.setStation_id("CS01");
        station.setStation_name("市南中心充电站");
        ChargeDetailActivity detail = Robolectric.buildActivity(ChargeDetailActivity.class,
                new Intent().putExtra("charge_info", station)).setup().get();
        RecyclerView piles = detail.findViewById(R.id.recycler_view);
        // The adapter is set once the station's piles are loaded, and the test waits for its three
        // rows.
        waitUntil(() -> piles.getAdapter() != null && piles.getAdapter().getItemCount() == 3);
        assertEquals("空闲1/共1", text(detail.getWindow().getDecorView(), R.id.tv_remain_slow_charge_num));

        detail.findViewById(R.id.tv_qrcode).performClick();
        Intent scan = waitForStarted(detail, CaptureActivity.class);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        SurfaceView preview = capture.findViewById(R.id.sv_capture_preview);
        // The fake surface holder never creates a surface on its own, so its callbacks are called
        // by hand to start the camera.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        // The opened Camera is read from the private camera field of the CameraManager singleton
        // so a frame can be injected into it.
        Field open = CameraManager.class.getDeclaredField("camera");
        open.setAccessible(true);
        Camera camera = (Camera) open.get(CameraManager.getInstance());
        // The frame is built at the camera's own preview size, because the decoder reads it at
        // that size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(qrFrame("370200103", size.width, size.height));
        waitUntil(capture::isFinishing);
        // Decoding the frame finishes the capture screen with result code 161.
        assertEquals(161, shadowOf(capture).getResultCode());

        // Hands the capture result back to the detail screen as if the scan had returned, which
        // makes it open the scanned pile.
        shadowOf(detail).receiveResult(scan, 161, shadowOf(capture).getResultIntent());
        Intent pileIntent = waitForStarted(detail, ScanChargeActivity.class);
        assertEquals("370200103", pileIntent.getStringExtra("equipmentId"));
        ScanChargeActivity pile = Robolectric.buildActivity(ScanChargeActivity.class, pileIntent).setup().get();
        // The pile status comes from the backend, so the test waits for it; once it arrives the
        // start button is enabled.
        waitUntil(() -> "已插枪".equals(text(pile.getWindow().getDecorView(), R.id.tv_act_scan_charge_status)));
        assertTrue(pile.findViewById(R.id.btn_act_scan_charge_btn).isEnabled());
    }

    @Test
    public void startPollAndStopEndInTheChargeOrder() {
        Store.User user = loggedIn("13900000131");
        // The balance is noted before charging so the charge order's total can be checked against
        // the drop.
        double balance = user.balance;
        ScanChargeActivity a = Robolectric.buildActivity(ScanChargeActivity.class,
                new Intent().putExtra("equipmentId", "370200101")).setup().get();
        Button button = a.findViewById(R.id.btn_act_scan_charge_btn);
        shadowOf(a).getNextStartedActivity();   // the permission request of the base screen
        // The start button only becomes enabled after the pile state has loaded.
        waitUntil(button::isEnabled);
        button.performClick();
        waitUntil(() -> "停止充电".equals(button.getText().toString()) && text(a.getWindow().getDecorView(), R.id.tv_act_scan_charge_electric).startsWith("总费用:"));
        assertEquals("370200101", user.charging.equipment_id);

        // Moving the session's start 600 seconds back makes the next poll compute ten minutes of
        // charging.
        user.charging.start_time -= 600;   // ten minutes on the stand-in's meter before the next poll
        // Advancing the looper 30 seconds brings the screen's polling due.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitUntil(() -> text(a.getWindow().getDecorView(), R.id.tv_act_scan_charge_electric).startsWith("总费用:16."));
        // The elapsed-time text must show 00 hours 10 minutes with any seconds.
        assertTrue(text(a.getWindow().getDecorView(), R.id.tv_act_scan_charge_time).matches("已充时间:00小时10分钟\\d\\d秒"));

        // Pressing the button a second time stops the charge and opens the charge order's detail.
        button.performClick();
        Intent next = waitForStarted(a, ChargeOrderDetailActivity.class);
        Store.ChargeOrder order = user.charges.get(0);
        assertEquals(order.order_id, ((ChargeOrder) next.getSerializableExtra("chargeOrder")).order_id);
        assertEquals(null, user.charging);
        // Stopping charges the total to the balance, ends the session, adds a charging bill with
        // the total formatted to two decimals and puts the order first in the user's charges.
        assertEquals(balance - order.total_money, user.balance, 0.001);
        assertEquals("充电缴费", user.bills.get(0).pay_name);
        assertEquals(String.format("%.2f", order.total_money), user.bills.get(0).amount);

        ChargeOrderDetailActivity detail = Robolectric.buildActivity(ChargeOrderDetailActivity.class, next).setup().get();
        waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.tv_order_type).equals("订单状态：已结束"));
        assertEquals(View.GONE, detail.findViewById(R.id.btn_pay).getVisibility());
    }

    @Test
    public void chargeOrderDetailPaysByBalance() throws Exception {
        Store.User user = loggedIn("13900000132");
        Store.ChargeOrder c = new Store.ChargeOrder();
        c.order_id = "C900";
        // An order in state "3", which this test pays, and which moves to "4" after payment.
        c.order_stat = "3";
        c.equipment_id = "370200103";
        c.station_name = "市南中心充电站";
        c.start_time = Store.now() - 3600;
        c.end_time = Store.now();
        c.total_money = 12.5;
        user.charges.add(c);
        ChargeOrder extra = new ChargeOrder();
        // Only the order id is passed; the detail screen loads the rest, and the test waits for
        // the 12.5 total to appear.
        extra.order_id = "C900";
        ChargeOrderDetailActivity a = Robolectric.buildActivity(ChargeOrderDetailActivity.class,
                new Intent().putExtra("chargeOrder", extra)).setup().get();
        waitUntil(() -> text(a.getWindow().getDecorView(), R.id.tv_amount).startsWith("总费用：12.5"));

        // btnEnsurePay is a private field of the base screen, read by reflection so the popup's
        // pay button can be pressed without opening the popup through the UI.
        Field pay = com.telvator.yixingqd.ui.activity.BaseTitleCompatActivity.class.getDeclaredField("btnEnsurePay");
        pay.setAccessible(true);
        ((Button) pay.get(a)).performClick();   // balance is the pay way the popup starts with
        waitUntil(() -> "4".equals(c.order_stat));
        // 100 − 12.5 = 87.5.
        assertEquals(87.5, user.balance, 0.001);
        waitUntil(() -> text(a.getWindow().getDecorView(), R.id.tv_order_type).equals("订单状态：已结束"));
    }

    @Test
    public void mapShowsStationsNearWithFreeAcAndDcCounts() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The location property fixes where the map thinks the device is, which the distance on
        // the station card is measured from.
        System.setProperty(PlaceData.LOCATION_PROPERTY, "36.06258,120.3845");   // in Qingdao, 149 m from 五四广场充电站
        ChargePointMapActivity a = Robolectric.buildActivity(ChargePointMapActivity.class).setup().get();
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        // The bounds enclose the area around the set location, and the test waits until three
        // station markers fall inside them.
        LatLngBounds around = new LatLngBounds.Builder().include(new LatLng(35.9, 120.2)).include(new LatLng(36.3, 120.6)).build();
        waitUntil(() -> map.getMarkersInBounds(around).size() == 3);
        Marker cs02 = null;
        for (Marker m : map.getMarkersInBounds(around)) {
            // The station is picked by the exact latitude of its marker.
            if (m.getPosition().latitude == 36.062) cs02 = m;
        }
        map.performMarkerClick(cs02);
        View card = a.findViewById(R.id.ll_charge_root);
        assertEquals("五四广场充电站", text(card, R.id.tv_charge_name));
        assertEquals("空闲1/共1", text(card, R.id.tv_remain_fast_charge_num));
        assertEquals("空闲0/共1", text(card, R.id.tv_remain_slow_charge_num));
        // The distance is shown in whole metres from the set location, here 149m.
        assertEquals("149m", text(card, R.id.tv_distance));
    }
}
