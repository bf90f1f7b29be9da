/*
 * Drives FloatingMenu through its window under Robolectric, sending touches straight to the handle
 * views. The tests expect a drag to snap the menu to a side edge and a tap to open it. They also
 * expect the menu buttons to report positions 1 to 3, the handle to collapse later and stay on
 * screen, and no menu without a user.
 */
package com.renrolix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatingMenuTest {
    private Activity activity;
    private ShadowWindowManagerImpl windows;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shadow window manager lists every added view, which is how the menu's root is found
        // and its removal is checked.
        windows = Shadow.extract(activity.getApplication().getSystemService(Activity.WINDOW_SERVICE));
    }

    @Test
    public void handleDragsSnapsOpensCollapsesAndReports() {
        SdkData.getInstance().getUserManager().setCurrentUser(new SdkData.User("token"));
        List<Integer> selected = new ArrayList<>();
        FloatingMenu menu = new FloatingMenu(activity, Gravity.LEFT);
        menu.setListener(selected::add);
        menu.show();
        View root = menuWindow();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        // Gravity.LEFT places the menu at x 0.
        assertEquals(0, params.x);

        View left = find(root, "yx3x_sdk_pop_menu_btn_left");
        View right = find(root, "yx3x_sdk_pop_menu_btn_right");
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        touch(left, MotionEvent.ACTION_DOWN, 10, 200);
        touch(left, MotionEvent.ACTION_MOVE, screenWidth - 100, 210);
        touch(left, MotionEvent.ACTION_UP, screenWidth - 100, 210);
        // Released at screenWidth - 100, the menu must snap to the right edge. For example, width
        // 480 with a 60-wide handle gives x = 420, and the right-side handle then shows.
        assertEquals(screenWidth - left.getMeasuredWidth(), params.x);
        assertEquals(View.VISIBLE, right.getVisibility());

        // A down and up at one point with no move counts as a tap, which must open the menu
        // layout.
        touch(right, MotionEvent.ACTION_DOWN, 300, 210);
        touch(right, MotionEvent.ACTION_UP, 300, 210);
        assertEquals(View.VISIBLE, find(root, "yx3x_sdk_pop_menu_menu_layout").getVisibility());
        find(root, "yx3x_sdk_pop_menu_btn_git").performClick();
        find(root, "yx3x_sdk_pop_menu_btn_act").performClick();
        find(root, "yx3x_sdk_pop_menu_btn_account").performClick();
        // Each button reports its position in click order: git 1, act 2, account 3.
        assertEquals(List.of(1, 2, 3), selected);

        touch(right, MotionEvent.ACTION_DOWN, 300, 210);
        touch(right, MotionEvent.ACTION_UP, 300, 210);
        // idleFor advances the paused main looper's clock by 3 s, running delayed tasks without
        // real waiting; after the second tap, the handle is expected to collapse to the min
        // button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View min = find(root, "yx3x_sdk_pop_menu_btn_min");
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(View.VISIBLE, min.getVisibility());
        // Clicking min must restore the full handle.
        min.performClick();
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals(View.GONE, min.getVisibility());

        menu.hide();
        // hide must remove the root view from the window manager.
        assertTrue(windows.getViews().indexOf(root) < 0);
    }

    @Test
    public void handleReleasedNearBottomStaysOnScreen() {
        SdkData.getInstance().getUserManager().setCurrentUser(new SdkData.User("token"));
        new FloatingMenu(activity, Gravity.LEFT).show();
        View root = menuWindow();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        View left = find(root, "yx3x_sdk_pop_menu_btn_left");
        int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        touch(left, MotionEvent.ACTION_DOWN, 0, 0);
        // The drop point is the screen's horizontal middle at the full screen height, below where
        // the handle can fit.
        touch(left, MotionEvent.ACTION_MOVE, (screenWidth - left.getMeasuredWidth()) / 2, screenHeight);
        touch(left, MotionEvent.ACTION_UP, (screenWidth - left.getMeasuredWidth()) / 2, screenHeight);
        // y must be clamped so the handle's bottom meets the screen's bottom: for example, height
        // 800 with a 60-tall handle gives y = 740.
        assertEquals(screenHeight - left.getMeasuredHeight(), params.y);
    }

    @Test
    public void noUserShowsNoMenu() {
        SdkData.getInstance().getUserManager().setCurrentUser(null);
        int before = windows.getViews().size();
        new FloatingMenu(activity, Gravity.LEFT).show();
        // A null user must add no window at all.
        assertEquals(before, windows.getViews().size());
    }

    private View menuWindow() {
        List<View> views = windows.getViews();
        // The last added view is taken as the menu, and the min-button check guards against
        // picking some other window.
        View root = views.get(views.size() - 1);
        assertTrue(find(root, "yx3x_sdk_pop_menu_btn_min") != null);
        return root;
    }

    private View find(View root, String id) {
        return root.findViewById(ResourceUtil.getIdentifier(activity, "id", id));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0, and the event goes straight to
        // the view rather than through the window.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
