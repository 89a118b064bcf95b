/*
 * Checks three app jobs against the backend store: copying the launcher icon at start, downloading
 * an APK after a confirmed update dialog, and reloading the open charge-point map on a
 * connectivity broadcast. newVersion swaps in a copied version entry with version 2 and registers
 * the APK bytes. Each update test puts the saved entry back in finally, so later tests again see
 * no newer version. confirmUpdate starts MainActivity with storage granted and presses the
 * dialog's positive button. The tests then poll for the installer intent, a toast, or the file
 * written under yixingqingdao on external storage.
 */
package com.telvator.yixingqd.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.R;
import com.telvator.yixingqd.TransportationApp;
import com.telvator.yixingqd.orders.RealTabHost;
import com.telvator.yixingqd.ui.activity.ChargePointMapActivity;
import com.telvator.yixingqd.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Jobs A1 (icon copy at start), A4 (APK download of a newer version) and A8 (network watch). */
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class UpdateAndWatchTest extends AppTestCase {

    /** Offers a newer version whose APK the stand-in serves; md5 "" lets the stand-in compute it. */
    private static JsonObject newVersion(String apkName, byte[] apk, String md5) {
        // The entry is deep-copied, so the saved original stays untouched and the caller can put
        // it back; the copy replaces it under the same key.
        JsonObject saved = server.store.data.getAsJsonObject("version");
        JsonObject v = saved.deepCopy();
        v.addProperty("version", 2);
        v.addProperty("versionName", "1.1.0");
        v.addProperty("description", "修复问题");
        v.addProperty("url", "HisI/apk/" + apkName);
        v.addProperty("md5", md5);
        // The bytes are keyed by the same name that ends the url, so a request for that url finds
        // them.
        server.store.apks.put(apkName, apk);
        server.store.data.add("version", v);
        return saved;
    }

    /** Main started with storage granted; the update dialog confirmed. */
    private static MainActivity confirmUpdate() {
        // Storage is granted before MainActivity is built, because the APK is written to external
        // storage.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Here the latest dialog is the update prompt. Its positive button starts the download,
        // and idling runs what the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static File apkFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), "yixingqingdao/" + name);
    }

    @Test
    public void confirmedUpdateDownloadsApkAndOpensInstaller() throws Exception {
        byte[] apk = "new version package".getBytes(StandardCharsets.UTF_8);
        JsonObject saved = newVersion("yixing-1.1.0.apk", apk, "");
        try {
            MainActivity a = confirmUpdate();
            // After confirming, the latest dialog is the progress dialog, and the title check
            // tells it apart from the update prompt.
            AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("正在下载文件，请保持网络畅通", shadowOf(progress).getTitle().toString());
            // The test waits for the ACTION_VIEW intent, skipping any other activity starts
            // recorded before it.
            Intent install = waitForAction(a, Intent.ACTION_VIEW);
            File file = apkFile("yixing-1.1.0.apk");
            // Uri.fromFile gives a file uri of the absolute path, so the installer must point at
            // exactly this file.
            assertEquals(Uri.fromFile(file), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The saved file must equal the served bytes, which shows the whole body was written;
            // the progress dialog must close afterwards.
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            waitUntil(() -> !progress.isShowing());
        } finally {
            server.store.data.add("version", saved);
        }
    }

    @Test
    public void downloadWithWrongMd5IsDeletedAndToasted() {
        // The fixed md5 does not match the bytes served, so the check fails, the file must be
        // deleted and the failure toast shown.
        JsonObject saved = newVersion("yixing-bad.apk", "tampered".getBytes(StandardCharsets.UTF_8),
                "0123456789abcdef0123456789abcdef");
        try {
            confirmUpdate();
            waitForToast("下载文件校验失败，请稍后再试");
            assertFalse(apkFile("yixing-bad.apk").exists());
        } finally {
            server.store.data.add("version", saved);
        }
    }

    @Test
    public void missingApkIsToastedAndNotSaved() {
        JsonObject saved = newVersion("yixing-gone.apk", new byte[]{1}, "");
        server.store.apks.remove("yixing-gone.apk");                      // the stand-in answers 404
        try {
            confirmUpdate();
            // A failed request gives the network-error toast and leaves no file behind.
            waitForToast("网络错误，请稍后再试");
            assertFalse(apkFile("yixing-gone.apk").exists());
        } finally {
            server.store.data.add("version", saved);
        }
    }

    @Test
    public void startCopiesLauncherIconFromAssets() throws Exception {
        File icon = apkFile("ic_launcher.png");
        // TransportationApp.iconPath is a static that is set once the asset has been copied, so
        // the test polls until it names the expected file.
        waitUntil(() -> icon.getAbsolutePath().equals(TransportationApp.iconPath));
        try (InputStream in = app().getAssets().open("ic_launcher.png")) {
            // available() on the asset stream is taken as the full size, and the read must return
            // that many bytes, so the compare never runs on a partly filled buffer.
            byte[] asset = new byte[in.available()];
            assertEquals(asset.length, in.read(asset));
            assertArrayEquals(asset, Files.readAllBytes(icon.toPath()));
        }
    }

    @Test
    public void networkBackReloadsTheOpenChargeMap() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // MainActivity is set up only for the network receiver it registers; the instance itself
        // is not kept.
        Robolectric.buildActivity(MainActivity.class).setup();   // registers the network receiver
        ChargePointMapActivity a = Robolectric.buildActivity(ChargePointMapActivity.class).setup().get();
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        // The box spans latitude 35.9 to 36.3 and longitude 120.2 to 120.6; three markers inside
        // it means all the stations of the server data were loaded.
        LatLngBounds around = new LatLngBounds.Builder().include(new LatLng(35.9, 120.2)).include(new LatLng(36.3, 120.6)).build();
        waitUntil(() -> map.getMarkersInBounds(around).size() == 3);

        JsonArray stations = server.store.data.getAsJsonArray("stations");
        // The third station is removed from the server data, so a reload yields one marker fewer;
        // it is added back in finally.
        JsonElement closed = stations.remove(2);
        try {
            // The receiver registered by MainActivity reacts to CONNECTIVITY_ACTION by reloading
            // the open map, which then shows two markers.
            app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitUntil(() -> map.getMarkersInBounds(around).size() == 2);
        } finally {
            stations.add(closed);
        }
    }

    private static Intent waitForAction(MainActivity a, String action) {
        // A one-element array is used because the lambda can only capture effectively final
        // locals.
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            // Each poll drains all started intents and keeps the last one with the action, so
            // intents drained in an earlier poll are gone for later ones.
            for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (action.equals(next.getAction())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
