/*
 * Exercises GyyxSdkBaseAdapter rules through the TestAdapter from AdapterTestBase: recharge
 * parameter checks, refusal of overlapping or repeated orders, login errors, the old-SDK request
 * paths and the update dialog. Each test looks only at server requests recorded since its own
 * setup, and listener results arrive through Rec.
 */
package cn.mividor.extension.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The adapter's rules and error paths, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRulesTest extends AdapterTestBase {

    /**
     * Runs rechargeParamJudge with a fresh Rec and reduces the result to one string: "ok" when it
     * passes, otherwise the err_message of the bundle the adapter passed to the listener.
     */
    private String judge(double price, int count, String order) {
        Rec r = new Rec();
        return adapter.rechargeParamJudge(price, count, order, r) ? "ok" : r.last.getString("err_message");
    }

    @Test
    public void rechargeParamJudgeBoundsAndOrder() {
        // amount rules come before the user-id rule
        assertEquals("充值参数有误", judge(0, 1, "g"));
        // A zero count is refused with the same message as a zero price.
        assertEquals("充值参数有误", judge(1, 0, "g"));
        // An order id made only of spaces counts as empty.
        assertEquals("充值参数有误", judge(1, 1, "  "));
        // 100000.5 with count 1 is just over the cap.
        assertEquals("充值金额不能大于10万元", judge(100000.5, 1, "g"));
        // 50000 with count 2 gets past every amount rule, so only the user id, cleared in
        // setUpAdapter, stops it.
        assertEquals("用户id不能为空", judge(50000, 2, "g"));
        GyyxSdkBaseAdapter.userInfo.setID("u1");
        // With a user id set, the same call passes.
        assertEquals("ok", judge(50000, 2, "g"));
    }

    @Test
    public void payDoubleClickIsRefusedWithoutRequest() throws Exception {
        // Waits out the double-click window left by an earlier test, so only the two calls below
        // can trip it.
        Thread.sleep(1100);
        JSONObject[] first = new JSONObject[1];
        // The two calls use different order numbers, so a refusal can come only from the timing
        // rule, not from a repeated order.
        Thread tap = new Thread(() -> first[0] = callPayId("g" + System.nanoTime(), "6", "1", "6"));
        tap.start();
        JSONObject second = callPayId("g" + System.nanoTime(), "6", "1", "6");
        tap.join();
        assertTrue((first[0] == null) != (second == null)); // whichever tap came second is refused
        // The refused call never reaches the server: there is exactly one order request in total.
        assertEquals(1, received("/api/v1/sdk/orders").size());
    }

    @Test
    public void orderRefusalsReturnNullAndToastOnlyWhileProcessing() throws Exception {
        // 6 × 2 = 12 does not match 10, so the order is refused with no toast.
        assertNull(payId("g" + System.nanoTime(), "6", "2", "10")); // rmb != price * count
        assertNull(ShadowToast.getTextOfLatestToast());
        String orderNo = "g" + System.nanoTime();
        assertNotNull(payId(orderNo, "6", "1", "6"));
        // The same order number again while the first is still being handled is refused, this time
        // with the processing toast.
        assertNull(payId(orderNo, "6", "1", "6"));
        assertEquals("订单正在处理中，请稍后", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedTokenUploadGoesToBackError() throws Exception {
        // An empty platform user makes the token upload fail.
        adapter.platformUser = "";
        adapter.loginGYApp(cfg, rec, activity);
        await("login error", () -> !rec.calls.isEmpty());
        assertEquals("error", rec.calls.get(0));
        assertEquals("登陆失败，请重试", rec.last.getString("err_message"));
        // The progress dialog that TestAdapter.loginGYApp opens must also be closed on the error
        // path.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void oldSdkUsesOldPathsNamesAndReplyKey() throws Exception {
        // Rebuilds the config and adapter with the old-SDK flag, replacing those from
        // setUpAdapter.
        cfg = config(true);
        adapter = new TestAdapter(activity, cfg);
        adapter.initInitBefore(); // the call-info path has no old address: nothing is sent
        adapter.loginGYApp(cfg, rec, activity);
        await("old login", () -> !rec.calls.isEmpty());
        assertEquals("complete", rec.calls.get(0));
        Map<String, String> login = received("/gateway/user/prelogin/").get(0);
        // The old login is a GET that carries user_id taken from platformUser.
        assertEquals("GET", login.get("_method"));
        assertEquals("u1", login.get("user_id"));

        // In old mode the order reply is read under order_id.
        assertNotNull(payId("g" + System.nanoTime(), "6", "1", "6").getString("order_id"));
        assertEquals("GET", received("/api/GatewayOrder/").get(0).get("_method"));
        // In old mode neither the function-info path nor the sessions path is called.
        assertTrue(received("/api/v2/pack/savefunctionInfo").isEmpty());
        assertTrue(received("/api/v1/sdk/sessions").isEmpty());
    }

    @Test
    public void noUpdateCompletesAtOnce() throws Exception {
        // The server reports the same version the app passes in, so no dialog should appear.
        server.store.setConfig("2002", "latestVersion", "2.0");
        adapter.checkApkUpdate(activity, "2.0", rec);
        await("no update", () -> !rec.calls.isEmpty());
        assertEquals("complete", rec.calls.get(0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void forcedUpdateHasNoLaterAndReturnsOnResume() throws Exception {
        server.store.setConfig("2002", "latestVersion", "3.1");
        server.store.setConfig("2002", "forceUpdate", "true");
        // 3.0.9 is older than 3.1 and the update is forced.
        adapter.checkApkUpdate(activity, "3.0.9", rec);
        await("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A forced update hides the negative button, leaving no way to postpone.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting starts another activity, which the test waits for as the install step.
        await("install", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertFalse(dialog.isShowing());
        // On resume the dialog must show again, and the listener must still have received no
        // callback.
        adapter.resumeGYApp(activity);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(rec.calls.isEmpty());
    }
}
