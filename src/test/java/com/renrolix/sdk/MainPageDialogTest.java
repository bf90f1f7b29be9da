/*
 * Checks that each main-page control logs its op and opens the right page with the expected title,
 * and that only the user agreement leaves the main page showing.
 */
package com.renrolix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainPageDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Dialogs opened through DialogNavigator need this Activity.
        DialogNavigator.getInstance().init(activity);
    }

    @Test
    public void eachControlOpensItsPage() {
        assertOpens("yx3x_sdk_main_page_btn_one_key", "mbsg", AccountFlowDialog.class, "一键登录", false);
        assertOpens("yx3x_sdk_main_page_btn_login", "mblg", LoginDialog.class, "登录", false);
        assertOpens("yx3x_sdk_main_page_btn_register", "mbr", RegisterDialog.class, "注册", false);
        assertOpens("yx3x_sdk_main_page_agreement_txt", "mbua", AlertDialog.class, "用户协议", true);
    }

    /**
     * Uses a fresh main page per control, so one control's effect cannot leak into the next check;
     * both dialogs are dismissed at the end.
     */
    private void assertOpens(String control, String op, Class<? extends Dialog> page, String title,
                             boolean mainStays) {
        MainPageDialog mainPage = new MainPageDialog(activity);
        mainPage.show();
        mainPage.findViewById(ResourceUtil.getIdentifier(activity, "id", control)).performClick();
        // Drains whatever the click posted to the main looper before the logs and dialogs are
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Yx3xSDK");
        // Yx3xOpLog.log writes the enum's simple class name and constant, so mbsg gives op
        // OPPosition_MP.mbsg; only the newest Yx3xSDK line is compared.
        assertEquals("op OPPosition_MP." + op, logs.get(logs.size() - 1).msg);

        Dialog opened = ShadowDialog.getLatestDialog();
        assertTrue(control, page.isInstance(opened) && opened.isShowing());
        // An AlertDialog's title is read from its shadow; the account pages show theirs in the
        // shared title view that BaseDialog.showPage fills.
        String shown = opened instanceof AlertDialog
                ? shadowOf((AlertDialog) opened).getTitle().toString()
                : ((TextView) opened.findViewById(ResourceUtil.getIdentifier(activity, "id",
                        "yx3x_sdk_account_page_title"))).getText().toString();
        assertEquals(title, shown);
        assertEquals(control, mainStays, mainPage.isShowing());
        opened.dismiss();
        mainPage.dismiss();
    }
}
