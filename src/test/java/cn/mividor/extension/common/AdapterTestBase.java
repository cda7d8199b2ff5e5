/*
 * Shared setup for the adapter tests: a TestAdapter subclass of GyyxSdkBaseAdapter, a recording
 * listener, config built from manifest meta-data, and helpers that poll, filter server records and
 * place orders. setUpAdapter runs before each test; it reuses the server from TestServer, builds a
 * fresh activity and adapter, and notes how many requests and logs the server already holds.
 * Because the server and the adapter's static userInfo outlive a single test, this reset must
 * happen before every test.
 */
package cn.mividor.extension.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import cn.mividor.extension.util.ConfigUtils;
import cn.mividor.gyyxsdk.TestServer;
import stub.server.GyyxServer;

/** A platform adapter as an adapter maker writes one, the stand-in server and a few helpers. */
abstract class AdapterTestBase {
    /**
     * Shared across tests; its stores keep records from earlier tests, which is why receivedStart
     * and logsStart exist.
     */
    GyyxServer server;
    Application app;
    Activity activity;
    GyyxConfigParameters cfg;
    TestAdapter adapter;
    Rec rec = new Rec();
    /**
     * Size of server.store.received at setup; received() starts reading from here.
     */
    private int receivedStart;
    /**
     * Size of the log list at setup; logs(type) starts reading from here.
     */
    private int logsStart;

    static class TestAdapter extends GyyxSdkBaseAdapter {
        /**
         * User id handed to uploadToken and backSuccess; a test sets it to "" to make the upload
         * fail.
         */
        String platformUser = "u1";

        TestAdapter(Activity activity, GyyxConfigParameters config) {
            // Sets the base-class fields directly; the constructor does nothing else.
            mContext = activity;
            mConfig = config;
        }

        @Override
        public void loginGYApp(final GyyxConfigParameters config, final GyyxListener listener, Context context) {
            // Shown on the calling thread before the worker starts, so both the success and the
            // error path have a dialog to close.
            showProgressBar();
            new Thread(() -> {
                // Runs on a worker thread and reports platformUser on success. On failure this
                // thread sends nothing itself, so any error callback comes from uploadToken.
                if (uploadToken(config, listener, "ptoken", platformUser)) {
                    backSuccess(listener, platformUser);
                }
            }).start();
        }

        /**
         * Left empty: the tests call getPayID directly through callPayId.
         */
        @Override
        public void rechargeGYApp(GyyxConfigParameters config, String playOrderId, double price, int productCount,
                                  String productID, String productDescribe, Map productParam, Activity activity,
                                  GyyxListener listener) {
        }
    }

    static class Rec implements GyyxListener {
        /**
         * Callbacks arrive on worker and main threads while the test thread polls this list, hence
         * a copy-on-write list; entries record the call kinds in order.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        /**
         * Bundle from the latest complete or error call; onException and onCancel leave it
         * unchanged.
         */
        volatile Bundle last;

        public void onComplete(Bundle b) {
            last = b;
            calls.add("complete");
        }

        public void onError(Bundle b) {
            last = b;
            calls.add("error");
        }

        public void onException(Exception e) {
            calls.add("exception");
        }

        public void onCancel() {
            calls.add("cancel");
        }
    }

    @Before
    public void setUpAdapter() throws ReflectiveOperationException {
        // FileProvider keeps the roots it read for the whole process; Robolectric gives each test new directories
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Started once and then reused, so later tests share the same server and its stores.
        server = TestServer.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // config writes the meta-data before the adapter is built from it.
        cfg = config(false);
        adapter = new TestAdapter(activity, cfg);
        // userInfo is static, so an id left by an earlier test is cleared here.
        GyyxSdkBaseAdapter.userInfo.setID(null);
        // Counts are taken now, so received and logs skip whatever earlier tests left behind.
        receivedStart = server.store.received.size();
        logsStart = logs().size();
    }

    /** Meta-data of the host app (client id as a number, as a manifest gives it), read through ConfigUtils. */
    GyyxConfigParameters config(boolean oldSdk) {
        Bundle meta = new Bundle();
        // Stored as an int, the way a numeric manifest value arrives, so ConfigUtils is read
        // through that path.
        meta.putInt("gyyx.client_id", 2002);
        meta.putString("gyyx.client_key", "clientkey");
        meta.putString("gyyx.platform_id", "10");
        meta.putString("gyyx.method_list", "{\"login\":true,\"pay\":false}");
        meta.putString("gyyx.wx_app_id", "wx0000");
        meta.putBoolean("gyyx.old_sdk", oldSdk);
        // Replaces the app's meta-data outright, so each call fully decides what
        // ConfigUtils.refineConfigMsg sees.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        return ConfigUtils.refineConfigMsg(app);
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 seconds. Each round first runs pending main-looper
        // work, so callbacks and dialogs posted to the main thread actually happen.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Fails with the given label if the condition is still false after the last round.
        assertTrue(what, done.getAsBoolean());
    }

    /** Requests to this path since the test began. */
    List<Map<String, String>> received(String path) {
        List<Map<String, String>> out = new ArrayList<>();
        List<Map<String, String>> all = server.store.received;
        // Reads only records after receivedStart; each record's "_path" entry names the requested
        // path.
        for (Map<String, String> r : all.subList(receivedStart, all.size())) {
            if (path.equals(r.get("_path"))) {
                out.add(r);
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, String>> logs() {
        Object logs = server.store.area.get("ext.logs");
        // When no log list is stored yet, it reads as empty.
        return logs == null ? new ArrayList<>() : (List<Map<String, String>>) logs;
    }

    /** Log records the stand-in accepted (sign checked) since the test began. */
    List<Map<String, String>> logs(String type) {
        List<Map<String, String>> out = new ArrayList<>();
        List<Map<String, String>> all = logs();
        // Math.min keeps subList in range if the stored list is now shorter than it was at setup.
        for (Map<String, String> r : all.subList(Math.min(logsStart, all.size()), all.size())) {
            if (type.equals(r.get("_type"))) {
                out.add(r);
            }
        }
        return out;
    }

    /**
     * A fixed role whose userId u1 matches platformUser and the user passed by callPayId.
     */
    Map<String, String> role() {
        Map<String, String> role = new HashMap<>();
        role.put("userId", "u1");
        role.put("roleId", "r1");
        role.put("roleName", "剑客");
        role.put("roleLevel", "7");
        role.put("serverId", "s1");
        role.put("serverName", "一区");
        return role;
    }

    /** getPayID as rechargeGYApp calls it, past the double-click window of an earlier test. */
    JSONObject payId(String orderNo, String price, String count, String rmb) throws InterruptedException {
        // Pauses 1100 ms before each call; payDoubleClickIsRefusedWithoutRequest shows that two
        // calls close together get one of them refused.
        Thread.sleep(1100);
        return callPayId(orderNo, price, count, rmb);
    }

    /**
     * No pause here, so two calls can overlap; the server flag and role id match role().
     */
    JSONObject callPayId(String orderNo, String price, String count, String rmb) {
        Map<String, String> param = new HashMap<>();
        param.put("serverFlag", "s1");
        param.put("gameRoleID", "r1");
        // Count is passed before price, then rmb, whereas payId and callPayId take them as price,
        // count, rmb.
        return adapter.getPayID(cfg, orderNo, "u1", "gem", count, price, rmb, "unify-1", param);
    }

    int id(String name) {
        // Resource id looked up by name in the app package; returns 0 when no such id exists.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }
}
