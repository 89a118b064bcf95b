package com.telvator.yixingqd.maps;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.telvator.yixingqd.AppTestCase;
import com.telvator.yixingqd.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The map screens as on a phone whose user granted location and storage when the home map first
 * asked. Screens opened with open() are left (finished, paused, stopped, destroyed) after each test,
 * as a user leaves them: that also stops the app's shared location client for the next test.
 */
public abstract class MapsTestCase extends AppTestCase {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void permissionsGranted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // No screen is open yet, so the app's shared location client is idle (screens of earlier
        // tests may have left it running).
        LocationManager.getInstance().stop();
    }

    @After
    public void leaveScreens() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        for (ActivityController<?> c : opened) {
            c.get().finish();
            c.pause().stop().destroy();
        }
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }
}
