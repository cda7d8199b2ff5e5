/*
 * Drives the platform-adapter base class the way a platform adapter uses it, one test per adapter
 * job, against the server and helpers inherited from AdapterTestBase. Each test makes an adapter
 * call and then uses the inherited await to poll until the asynchronous work lands. It then checks
 * two things: what the listener recorded (rec.calls and rec.last), and what the server kept, read
 * back through received(path) for raw request parameters or logs(type) for stored log rows. The
 * adapter, cfg, rec and activity are shared within a test, so a role or login set early in a test
 * feeds the later calls in it.
 */
package cn.mividor.extension.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.mividor.extension.thirdparty.share.ShareBean;
import cn.mividor.extension.thirdparty.share.ShareDialog;
import cn.mividor.extension.util.UrlEnum;

/** One test per adapter-facing job X1–X10, through GyyxSdkBaseAdapter as a platform adapter uses it. */
@RunWith(RobolectricTestRunner.class)
public class GyyxSdkBaseAdapterTest extends AdapterTestBase {

    @Test
    public void x1LoginUploadsPlatformTokenAndHandsBackIssuedCode() throws Exception {
        adapter.loginGYApp(cfg, rec, activity);
        // Login finishes on another thread, so the test waits for any callback before reading the
        // first one.
        await("login", () -> !rec.calls.isEmpty());
        assertEquals("complete", rec.calls.get(0));
        // The value handed back as "token" is the key of a session the server stored under
        // ext.sessions, which proves it was issued by the server and not echoed back; that session
        // pairs the platform user u1 with the platform token.
        Map<?, ?> session = (Map<?, ?>) ((Map<?, ?>) server.store.area.get("ext.sessions")).get(rec.last.getString("token"));
        assertEquals("u1", session.get("userId"));
        assertEquals("ptoken", session.get("token"));
        Map<String, String> sent = received("/api/v1/sdk/sessions").get(0);
        assertEquals("POST", sent.get("_method"));
        assertEquals("u1", sent.get("userId"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // progress bar hidden
    }

    @Test
    public void x2PayOrderAndPayOrderToken() throws Exception {
        // The role is set before the recharge check and the order, in the order a game makes these
        // calls.
        adapter.initUploadLoginMessageBefore(role());
        // The same amount 6 and count 2 accepted here go into payId as strings just below.
        assertTrue(adapter.rechargeParamJudge(6, 2, "g-x2", rec));
        // nanoTime gives a game order number no earlier run has sent, so received(...).get(0) can
        // be matched against it.
        String orderNo = "g" + System.nanoTime();
        JSONObject order = payId(orderNo, "6", "2", "12");
        // The issued order id starts with 2002, the same client id that x6 uses as its config key.
        assertTrue(order.getString("orderId").startsWith("2002"));
        Map<String, String> sent = received("/api/v1/sdk/orders").get(0);
        assertEquals(orderNo, sent.get("gameOrderNo"));
        assertEquals("unify-1", sent.get("notifyUrl"));

        HashMap<String, String> frame = new HashMap<>();
        frame.put("purchaseToken", "pt-1");
        // The purchase token travels in a plain string map; checking the payToken log row proves
        // the field reached the server unchanged, not just that a non-null result came back.
        assertNotNull(adapter.uploadPayOrderToken(cfg, UrlEnum.UPLOAD_HUAWEI_ORDER_TOKEN.getUrl(), frame));
        assertEquals("pt-1", logs("payToken").get(0).get("purchaseToken"));
    }

    @Test
    public void x3StartLogReportsFirstStartOnce() throws Exception {
        adapter.uploadStartLog(cfg, activity);
        await("first start log", () -> logs("start").size() == 1);
        // The second call is made only after the first log is stored, so the two rows keep their
        // order: isFirst goes from true to false, showing that the first-start mark persists
        // between calls.
        adapter.uploadStartLog(cfg, activity);
        await("second start log", () -> logs("start").size() == 2);
        assertEquals("true", logs("start").get(0).get("isFirst"));
        assertEquals("false", logs("start").get(1).get("isFirst"));
    }

    @Test
    public void x4RoleEnterAndCreateLogs() throws Exception {
        adapter.initUploadLoginMessageBefore(role());
        // Passing true marks a newly created role, which the level log reports as isCreateRole
        // "true".
        adapter.initUploadUserMessageBefore(role(), true);
        await("role logs", () -> logs("enter").size() == 1 && logs("level").size() == 1);
        assertEquals("r1", logs("enter").get(0).get("roleId"));
        assertEquals("true", logs("level").get(0).get("isCreateRole"));
        // userInfo is static, so after role login it holds the user id for the whole process.
        assertEquals("u1", GyyxSdkBaseAdapter.userInfo.getID());
    }

    @Test
    public void x5MethodCallLogsApplicationCallbacksAndHasMethods() throws Exception {
        adapter.applicationAttachBaseContext(null, app);
        adapter.initInitBefore();
        adapter.initLoginBefore();
        // Only login is reported as present for this cfg; a null name array gives null rather than
        // an empty array.
        assertArrayEquals(new boolean[]{true, false, false, false},
                adapter.hasMethods(cfg, new String[]{"login", "pay", "exit", "share"}));
        assertNull(adapter.hasMethods(cfg, null));
        // The test waits for exactly eight function-call rows, then only checks that each name
        // appears; the trailing space matches a name only where it ends.
        await("call logs", () -> logs("function").size() == 8);
        StringBuilder names = new StringBuilder();
        for (Map<String, String> r : logs("function")) {
            names.append(r.get("functionName")).append(' ');
        }
        for (String n : new String[]{"applicationAttachBaseContext", "init", "login", "hasMethods"}) {
            assertTrue(names.toString(), names.toString().contains(n + " "));
        }
        List<ShadowLog.LogItem> methodLog = ShadowLog.getLogsForTag("GyyxMethodLog");
        // The last line under this tag lists the init and login hooks in call order, and the
        // application callback is absent from it.
        assertEquals("[init, login]", methodLog.get(methodLog.size() - 1).msg);
    }

    @Test
    public void x6UpdateDownloadsReportsAndInstalls() throws Exception {
        // The server offers 2.0 without forcing it, and the installed 1.0 is older, so a dialog
        // with an accept button appears.
        server.store.setConfig("2002", "latestVersion", "2.0");
        server.store.setConfig("2002", "forceUpdate", "false");
        // 设备上的规则：file:// 交给其他应用即违规
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeath().build());
        adapter.checkApkUpdate(activity, "1.0", rec);
        await("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Accepting starts the download; the listener's complete only comes after the file is
        // written.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("downloaded", () -> rec.calls.contains("complete"));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(rec.last.getString("apk_path"));
        // A content URI under the package's .gyyx.fileprovider authority, with the version in the
        // file name, is what lets the install intent pass the strict-mode policy set above.
        assertEquals("content://" + activity.getPackageName() + ".gyyx.fileprovider/update/update_2.0.apk", install.getData().toString());
        assertEquals("stand-in package of client 2002 version 2.0", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        assertEquals("2.0", logs("updating").get(0).get("newVersion"));
        assertEquals(1, logs("updated").size());

        // A flag file marks a finished download; the next login hook deletes both the flag and the
        // package file.
        File flag = new File(activity.getFilesDir(), "adapter_apk_downloaded");
        assertTrue(flag.exists());
        adapter.initLoginBefore();
        await("flag cleared", () -> !flag.exists() && !apk.exists());
    }

    @Test
    public void x7FingerprintFromNetworkThenFromCache() throws Exception {
        adapter.initLifeFingerprintBefore();
        adapter.getGyyxLifeFingerprint(rec);
        await("fingerprint", () -> !rec.calls.isEmpty());
        assertEquals("complete", rec.calls.get(0));
        String fp = rec.last.getString("finger_print");
        // A fingerprint from the network is 32 characters long.
        assertEquals(32, fp.length());

        Rec again = new Rec();
        adapter.getGyyxLifeFingerprint(again); // cached: at once, no request
        assertEquals("complete", again.calls.get(0));
        assertEquals(fp, again.last.getString("finger_print"));
        // Across both calls only one request reached the fingerprint path.
        assertEquals(1, received("/api/Device/glfp/").size());
    }

    @Test
    public void x8ShareToWechatWithoutWechatReportsError() {
        adapter.initShareBefore();
        adapter.shareGYApp(cfg, rec, new ShareBean(ShareBean.ShareType.WEBPAGE, "来玩", null, "https://game.example"), activity);
        // Idling the main looper lets the share dialog post and show.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog);
        // No app handles this button under Robolectric, so the click reports the error
        // synchronously.
        dialog.findViewById(id("btn_wx_session")).performClick();
        assertEquals("error", rec.calls.get(0));
        assertEquals("未安装微信", rec.last.getString("err_message"));
    }

    @Test
    public void x9CrashReportIsUploaded() throws Exception {
        Bundle crash = new Bundle();
        crash.putString("device_name", "Pixel");
        crash.putString("stack_trace", "java.lang.IllegalStateException: boom");
        crash.putString("exception_time", "2024-01-01 10:00:00");
        // The bundle keys map to server fields: stack_trace becomes exceptionInformation and
        // device_name becomes deviceModel.
        adapter.handleCrashLog(crash);
        await("exception log", () -> logs("exception").size() == 1);
        assertEquals("java.lang.IllegalStateException: boom", logs("exception").get(0).get("exceptionInformation"));
        assertEquals("Pixel", logs("exception").get(0).get("deviceModel"));
    }

    @Test
    public void x10ProgressBarDefaultsAndDeprecatedUserIdCalls() throws Exception {
        // The progress dialog shows synchronously, with the rl_wait_content layout, and hides on
        // the matching call.
        adapter.showProgressBar();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertNotNull(progress.findViewById(id("rl_wait_content")));
        adapter.hideProgressbar();
        assertFalse(progress.isShowing());

        adapter.logoutGYApp(cfg, rec, activity);
        adapter.exitGYApp(activity, rec);
        // Logout and exit both complete at once; rec.last stays null, so neither call hands back
        // values.
        assertEquals("[complete, complete]", rec.calls.toString());
        assertNull(rec.last);

        Rec login = new Rec();
        adapter.loginGYApp(cfg, login, activity);
        await("login", () -> !login.calls.isEmpty());
        // The code issued at login resolves back to the platform user id.
        assertEquals("u1", adapter.getUserID(cfg, login.last.getString("token")).getString("user_id"));
        String unify = adapter.exchangeUserId(cfg, "u1");
        // The exchanged id is all digits and stays the same for repeated calls with one user id.
        assertTrue(unify.matches("\\d+"));
        assertEquals(unify, adapter.exchangeUserId(cfg, "u1"));
    }
}
