package com.telvator.yixingqd;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.baidu.mapapi.search.PlaceData;
import com.telvator.yixingqd.config.ApiUrls;
import com.telvator.yixingqd.location.LocationManager;
import com.telvator.yixingqd.model.bean.UserInfo;
import com.telvator.yixingqd.net.RequestManager;
import com.telvator.yixingqd.session.TransportConfig;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.Store;
import de.greenrobot.event.EventBus;

/**
 * Base of the job tests: the backend stand-in runs in-process on a free port, and the app's
 * server_base_address setting points at it. The app keeps singletons in static fields; they are
 * dropped after each test so that the next test's Application builds fresh ones.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BackendServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        TransportConfig.getInstance(app()).setServerBaseAddress(baseUrl());
        ApiUrls.setHostUrl(baseUrl());
    }

    @After
    public void dropSingletons() throws Exception {
        // A request still in flight would otherwise answer into the next test's main looper.
        Field instance = RequestManager.class.getDeclaredField("instance");
        Field queue = RequestManager.class.getDeclaredField("requestQueue");
        instance.setAccessible(true);
        queue.setAccessible(true);
        if (instance.get(null) != null) {
            RequestQueue q = (RequestQueue) queue.get(instance.get(null));
            q.cancelAll(request -> true);
            q.stop();
        }
        for (Class<?> c : new Class<?>[]{TransportConfig.class, RequestManager.class, AppInitializer.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(TransportationApp.class, "located", false);
        setStatic(TransportationApp.class, "autoRefresh", true);
        setStatic(TransportationApp.class, "homeParkState", null);
        setStatic(TransportationApp.class, "locationDesc", "");
        setStatic(TransportationApp.class, "locationAddress", "");
        // Screens of this test may leave the app's shared location client running.
        LocationManager.getInstance().stop();
        System.clearProperty(PlaceData.LOCATION_PROPERTY);
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static String baseUrl() {
        return "http://127.0.0.1:" + server.port() + "/";
    }

    protected static TransportationApp app() {
        return (TransportationApp) RuntimeEnvironment.getApplication();
    }

    protected static TransportConfig config() {
        return TransportConfig.getInstance(app());
    }

    /** A user registered on the stand-in and logged in on the device, as a login leaves it. */
    protected static Store.User loggedIn(String mobile) {
        Store.User user = server.addUser(mobile, "123456", 100);
        UserInfo info = new UserInfo();
        info.setUid(user.uid);
        info.setBalance(user.balance);
        config().saveUserInfo(info);
        config().setMobile(mobile);
        return user;
    }

    /** Runs the main looper until the condition holds (answers of the stand-in arrive on it). */
    protected static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Intent waitForStarted(Activity from, Class<? extends Activity> target) {
        waitUntil(() -> {
            Intent next = Shadows.shadowOf(from).peekNextStartedActivity();
            return next != null && target.getName().equals(next.getComponent().getClassName());
        });
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
