/*
 * Walks a game through the SDK under Robolectric. It configures the SDK, shows the floating menu,
 * opens and closes the main page, then submits a real-name entry to a local passport server and
 * prints what each step showed.
 */
package com.renrolix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.renrolix.sdk.DialogNavigator;
import com.renrolix.sdk.FloatingMenu;
import com.renrolix.sdk.MainPageDialog;
import com.renrolix.sdk.RealNameDialog;
import com.renrolix.sdk.SdkConfig;
import com.renrolix.sdk.SdkData;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.PassportStub;

/**
 * A game's part, through the SDK's public surface only: an Activity stands for the game.
 * Run it with: mvn -B -ntp test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Settings and the user are set before any page opens; without a current user
        // FloatingMenu.show adds no window, as FloatingMenuTest checks.
        SdkConfig.appId = "demo-app";
        DialogNavigator.getInstance().init(game);
        SdkData.getInstance().getUserManager().setCurrentUser(new SdkData.User("player-token"));

        // Port 0 lets the OS pick a free port, which is read back to build the URL.
        HttpServer passport = PassportStub.start(0);
        SdkConfig.passportUrl = "http://127.0.0.1:" + passport.getAddress().getPort();
        System.out.println("passport stand-in: " + SdkConfig.passportUrl);

        ShadowWindowManagerImpl windows = Shadow.extract(game.getApplication().getSystemService(Activity.WINDOW_SERVICE));
        // Counting windows before and after show tells whether the menu added one.
        int before = windows.getViews().size();
        FloatingMenu menu = new FloatingMenu(game, Gravity.LEFT);
        menu.setListener(position -> System.out.println("floating menu chose position " + position));
        menu.show();
        System.out.println("floating menu: windows added " + (windows.getViews().size() - before));

        MainPageDialog mainPage = new MainPageDialog(game);
        mainPage.show();
        System.out.println("main page showing: " + mainPage.isShowing());
        mainPage.dismiss();

        // Passes false here; RealNameDialogTest is where true is checked to open the bind-account
        // page after success.
        RealNameDialog realName = new RealNameDialog(game, false);
        realName.show();
        ((TextView) realName.findViewById(id(game, "yx3x_sdk_real_name_input_id_code"))).setText("11010519491231002X");
        ((TextView) realName.findViewById(id(game, "yx3x_sdk_real_name_input_name"))).setText("张三");
        realName.findViewById(id(game, "yx3x_sdk_real_name_btn_auth")).performClick();
        // Sleeps 50 ms, then drains the main looper so HttpRequest's posted answer runs. It stops
        // after at most 100 rounds, about 5 s, or as soon as a toast appears.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("real-name answer: " + ShadowToast.getTextOfLatestToast()
                + ", dialog showing: " + realName.isShowing());

        menu.hide();
        // A zero delay stops the server at once.
        passport.stop(0);
    }

    /**
     * Same lookup as ResourceUtil.getIdentifier, which this package cannot reach because that
     * class is package-private.
     */
    private static int id(Activity game, String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }
}
