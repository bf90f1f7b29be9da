/*
 * Exercises RealNameDialog against a local passport server. It covers input checks, a success that
 * opens the bind-account page, refusals that keep the dialog open, closing mid-request, and op
 * logging on focus. Each answer is read from the latest toast.
 */
package com.renrolix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.PassportStub;

@RunWith(RobolectricTestRunner.class)
public class RealNameDialogTest {
    /**
     * Check character: the 17 digits' weighted sum is 167, 167 % 11 = 2, and CHECK_CODES[2] is X,
     * so isIdCard accepts it.
     */
    private static final String VALID_ID = "11010519491231002X";
    private Activity activity;
    private HttpServer passport;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Dialogs opened through DialogNavigator need this Activity.
        DialogNavigator.getInstance().init(activity);
        SdkData.getInstance().getUserManager().setCurrentUser(new SdkData.User("token-a"));
        // Each test starts its own server on a free port, so no verified ID carries over; appId is
        // reset here because one test blanks it.
        passport = PassportStub.start(0);
        SdkConfig.appId = "app-1";
        SdkConfig.passportUrl = "http://127.0.0.1:" + passport.getAddress().getPort();
    }

    @After
    public void tearDown() {
        passport.stop(0);
    }

    @Test
    public void validEntryIsVerifiedAndOpensBindAccount() {
        // With true, success must dismiss this dialog and show an AccountFlowDialog titled for
        // binding.
        RealNameDialog dialog = open(true);
        assertEquals("实名认证成功", submit(dialog, VALID_ID, "张三"));
        assertFalse(dialog.isShowing());
        Dialog next = ShadowDialog.getLatestDialog();
        assertTrue(next instanceof AccountFlowDialog && next.isShowing());
        assertEquals("绑定帐号", ((TextView) next.findViewById(
                ResourceUtil.getIdentifier(activity, "id", "yx3x_sdk_account_page_title"))).getText().toString());
    }

    @Test
    public void badEntriesAndRefusalsKeepTheDialogOpen() {
        RealNameDialog dialog = open(false);
        // An ID of only a space counts as missing.
        assertEquals("请输入身份证号码", submit(dialog, " ", "张三"));
        // Same 17 digits as VALID_ID but with check character 1 instead of X, so it fails the
        // check.
        assertEquals("请输入正确的身份证号码", submit(dialog, "110105194912310021", "张三"));
        assertEquals("请输入真实姓名", submit(dialog, VALID_ID, ""));

        // Verifies VALID_ID under token-a on the server, so the next try under token-b gets result
        // 2 with the server's message.
        submit(dialog, VALID_ID, "张三");
        SdkData.getInstance().getUserManager().setCurrentUser(new SdkData.User("token-b"));
        dialog = open(false);
        assertEquals("该身份证号码已被其他帐号认证", submit(dialog, VALID_ID, "李四"));
        assertTrue(dialog.isShowing());

        // An empty appID makes the server answer 400 with msg, which HttpRequest passes to
        // onFailure unchanged; the toast shows it after a failure prefix.
        SdkConfig.appId = "";
        assertEquals("实名认证失败, 缺少 appID", submit(dialog, VALID_ID, "李四"));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void closeCancelsTheRunningRequest() throws Exception {
        RealNameDialog dialog = open(false);
        ShadowToast.reset();
        fill(dialog, VALID_ID, "张三");
        click(dialog, "yx3x_sdk_real_name_btn_auth");
        // Checked before any wait, so the request is still running when close is clicked.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        click(dialog, "yx3x_sdk_top_bar_btn_close_real_name");
        // One second lets the background request finish, and idle then runs any posted answer; no
        // toast means none reached the page.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void focusOnAFieldLogsItsOp() {
        RealNameDialog dialog = open(false);
        find(dialog, "yx3x_sdk_real_name_input_name").requestFocus();
        find(dialog, "yx3x_sdk_real_name_input_id_code").requestFocus();
        List<String> ops = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Yx3xSDK")) {
            ops.add(item.msg);
        }
        // containsAll ignores order and other log lines, and the ops string serves as the failure
        // message.
        assertTrue(ops.toString(), ops.containsAll(List.of("op OPPosition_RN.itn", "op OPPosition_RN.itic")));
    }

    private RealNameDialog open(boolean bindAccount) {
        RealNameDialog dialog = new RealNameDialog(activity, bindAccount);
        dialog.show();
        return dialog;
    }

    /** Enters the two fields, taps auth and returns the message shown once the answer is in. */
    private String submit(RealNameDialog dialog, String idCode, String name) {
        // Cleared first, so a toast from an earlier step is not read as this answer.
        ShadowToast.reset();
        fill(dialog, idCode, name);
        click(dialog, "yx3x_sdk_real_name_btn_auth");
        // Up to 100 rounds of 50 ms, about 5 s; the result is null if no toast came.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Rethrown unchecked because the helper declares no exceptions.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private void fill(RealNameDialog dialog, String idCode, String name) {
        ((TextView) find(dialog, "yx3x_sdk_real_name_input_id_code")).setText(idCode);
        ((TextView) find(dialog, "yx3x_sdk_real_name_input_name")).setText(name);
    }

    private void click(RealNameDialog dialog, String id) {
        find(dialog, id).performClick();
    }

    private View find(RealNameDialog dialog, String id) {
        return dialog.findViewById(ResourceUtil.getIdentifier(activity, "id", id));
    }
}
