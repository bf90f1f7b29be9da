/*
 * Shows a draggable overlay button through the WindowManager. The button snaps to the nearest
 * screen edge, opens a three-entry menu when tapped, and after three idle seconds shrinks to a
 * small button that hangs partly off-screen. The constructor inflates and measures the layout and
 * sets the window position for the chosen edge, but nothing appears until show() adds the view;
 * hide() removes it. Touches on the left or right button call moveBy while dragging, then
 * snapToEdge on release followed by either toggleMenu or scheduleHide. The gravity field records
 * the current edge and is read by applyGravity, updateButtonVisibility, adjustForGravity and
 * adjustMinButton, so it must be set before they run.
 */
package com.renrolix.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Serves as its own click listener for the mini button and the three menu entries, and as its own
 * touch listener for the two full-size edge buttons.
 */
@SuppressLint("ClickableViewAccessibility")
public class FloatingMenu implements View.OnClickListener,
        View.OnTouchListener {
    /**
     * Window params for menuView; because window gravity is LEFT|TOP, x and y are pixel offsets of
     * the window's top-left corner, and every move writes here before calling updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Edge the button currently rests against; only LEFT, RIGHT, TOP and BOTTOM are matched, and
     * any other value gets left-side placement.
     */
    private int gravity = Gravity.LEFT;

    private LinearLayout mainLayout;
    private LinearLayout menuLayout;

    private View menuView;

    private WindowManager windowManager;

    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageButton minButton;
    /**
     * Extender views; toggleMenu shows the one on the side opposite the visible button.
     */
    private View extendLeft;
    private View extendRight;

    /**
     * Set only after addView succeeds in show() and cleared in hide(); the adjust methods skip
     * updateViewLayout while it is false, so they can run before the view is attached.
     */
    private boolean attached = false;

    private MenuListener listener;

    private Context context;

    /**
     * Raw screen coordinates of the previous touch event, refreshed on every MOVE so moveBy gets
     * per-event deltas rather than totals since DOWN.
     */
    private float downX;
    private float downY;

    /**
     * Display size in pixels, re-read in show() and on each ACTION_DOWN so a rotated screen is
     * picked up.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Clamp range for layoutParams.x and y, filled by updateBounds from the measured size of
     * whichever view it is given.
     */
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;

    /**
     * Set once a MOVE goes past 3 px on either axis; ACTION_UP uses it to tell a tap, which
     * toggles the menu, from a drag.
     */
    private boolean dragged = false;

    /**
     * Runs when delayed message 0 fires: it closes the menu, hides both full buttons and shows the
     * mini button, which adjustMinButton then pushes partly past the edge. Returning false lets
     * the Handler's own handleMessage run as well.
     */
    private Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            mainLayout
                    .setBackgroundResource(0);
            menuLayout.setVisibility(View.GONE);
            minButton.setVisibility(View.VISIBLE);
            adjustMinButton();
            return false;
        }
    };

    /**
     * Bound to the Looper of the thread that builds this object; what=0 is the only message used,
     * and it is removed before each re-post.
     */
    private Handler hideHandler = new Handler(mCallback);

    /**
     * The context must be an Activity, because initWindow casts it; gravity picks the starting
     * edge.
     */
    public FloatingMenu(Context context, int gravity) {
        this.context = context;
        this.gravity = gravity;
        initWindow();
    }

    /**
     * Scratch space for snapToEdge: indexes 0 to 3 hold the button centre's fractional distance to
     * the left, right, top and bottom edges.
     */
    private double[] edgeRatios = new double[4];

    /**
     * Sizes the mini button to half the left button's measured size and sets margins of half that
     * size, so it overhangs the given edge. For example, a 100x100 button gives a 50x50 mini
     * button with margins -25 left and 25 top for LEFT. Only the mini button's FrameLayout params
     * change; the gravity field is left alone.
     */
    private void applyGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) (minButton
                .getLayoutParams());
        // Depends on leftButton having been measured, which initViews does before its first call.
        params.width = leftButton.getMeasuredWidth() / 2;
        params.height = leftButton.getMeasuredHeight() / 2;

        switch (gravity) {
            case Gravity.LEFT:
                params.setMargins(-params.width / 2, params.height / 2, 0, 0);
                break;
            case Gravity.RIGHT:
                params.setMargins(0, params.height / 2, -params.width / 2, 0);
                break;
            case Gravity.TOP:
                params.setMargins(params.width / 2, -params.height / 2, 0, 0);
                break;
            case Gravity.BOTTOM:
                params.setMargins(params.width / 2, 0, 0, -params.height / 2);
                break;

            // Any other value gets the same margins as LEFT.
            default:
                gravity = Gravity.LEFT;
                params.setMargins(-params.width / 2, params.height / 2, 0, 0);
                break;
        }

        params.gravity = gravity;
    }

    /**
     * Adds the delta, then clamps to [minX,maxX] and [minY,maxY]. For example, x=10 with moveX=-30
     * and minX=0 ends at 0. updateBounds must have run first.
     */
    private void moveBy(int moveX, int moveY) {
        layoutParams.x += moveX;
        layoutParams.y += moveY;

        layoutParams.x = layoutParams.x < minX ? minX : layoutParams.x;
        layoutParams.x = layoutParams.x > maxX ? maxX : layoutParams.x;
        layoutParams.y = layoutParams.y < minY ? minY : layoutParams.y;
        layoutParams.y = layoutParams.y > maxY ? maxY : layoutParams.y;

        windowManager.updateViewLayout(menuView, layoutParams);
    }

    /**
     * Keeps the whole view on screen: a screenWidth of 1080 and a view width of 120 give maxX 960.
     */
    private void updateBounds(View view) {
        minX = 0;
        maxX = screenWidth - view.getMeasuredWidth();

        minY = getMinYBound();
        maxY = screenHeight - view.getMeasuredHeight();
    }

    /**
     * 距离哪边近靠哪边
     */
    private void snapToEdge(View view) {
        // Horizontal position of the view's centre as a fraction of screen width. With x=100,
        // width 120 and screenWidth 1080 this is 160/1080 ≈ 0.148, so the right-edge ratio is
        // 0.852.
        edgeRatios[0] = ((layoutParams.x + view.getMeasuredWidth() / 2.0) / screenWidth);
        edgeRatios[1] = 1 - edgeRatios[0];

        // 防止Y轴算出的数字变成负数
        int movedY = layoutParams.y > 0 ? layoutParams.y + Math.abs(minY)
                : Math.abs(minY - layoutParams.y);
        // Vertical fraction from movedY, which equals y while minY is 0. For example, y=900,
        // height 120 and screenHeight 1920 give 960/1920 = 0.5.
        edgeRatios[2] = ((movedY + view.getMeasuredHeight() / 2.0) / screenHeight);
        edgeRatios[3] = 1 - edgeRatios[2];

        // The smallest ratio marks the nearest edge; the loop below takes the first index that
        // equals it, so ties go to left, then right, then top.
        double min = edgeRatios[0];
        for (double s : edgeRatios)
            if (s < min)
                min = s;

        for (int i = 0; i < edgeRatios.length; i++) {
            if (edgeRatios[i] == min) {
                switch (i) {
                    case 0:
                        layoutParams.x = 0;
                        applyGravity(Gravity.LEFT);
                        gravity = Gravity.LEFT;
                        break;
                    case 1:
                        // Puts the view's right side flush with the screen edge.
                        layoutParams.x = screenWidth - view.getMeasuredWidth();
                        applyGravity(Gravity.RIGHT);
                        gravity = Gravity.RIGHT;
                        break;
                    case 2:
                        layoutParams.y = minY;
                        applyGravity(Gravity.TOP);
                        gravity = Gravity.TOP;
                        break;
                    case 3:
                        layoutParams.y = maxY;
                        applyGravity(Gravity.BOTTOM);
                        gravity = Gravity.BOTTOM;
                        break;
                }
                break;
            }
        }

        // These two read the gravity field, so they must come after it is assigned above.
        updateButtonVisibility();
        adjustForGravity();

        windowManager.updateViewLayout(menuView, layoutParams);
    }

    @SuppressWarnings("deprecation")
    private void initWindow() {
        // Takes the WindowManager through the Activity's Application; screen size comes from the
        // deprecated Display getters, which is why the warning is suppressed.
        windowManager = (WindowManager) ((Activity) context).getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        layoutParams = new WindowManager.LayoutParams();

        int type;
        // Window type by API level: TYPE_PHONE on 24 and up and below 19, TYPE_TOAST from 19 to
        // 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7版本以上
            type = WindowManager.LayoutParams.TYPE_PHONE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Android 4.4 - Android 6.x
            type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            // 4.4以下
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.type = type;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not touch-modal and not focusable, so touches outside this small window and key input
        // still reach the app beneath; LAYOUT_IN_SCREEN positions it against the full screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // LEFT|TOP makes x and y absolute offsets from the top-left corner, which moveBy and
        // snapToEdge depend on.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Inflated with no parent; the layout is found by name through ResourceUtil.
        menuView = LayoutInflater.from(context).inflate(
                ResourceUtil.getIdentifier(context, "layout", "yx3x_sdk_pop_menu"),
                null);
        initViews();
    }

    private void initViews() {
        extendLeft = menuView.findViewById(ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_pop_menu_extend_left"));
        extendRight = menuView.findViewById(ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_pop_menu_extend_right"));
        mainLayout = menuView.findViewById(ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_pop_menu_main_layout"));
        menuLayout = menuView.findViewById(ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_pop_menu_menu_layout"));

        leftButton = menuView.findViewById(ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_pop_menu_btn_left"));
        rightButton = menuView.findViewById(ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_pop_menu_btn_right"));
        minButton = menuView.findViewById(ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_pop_menu_btn_min"));

        mainLayout.setBackgroundResource(0);
        // Measuring with UNSPECIFIED specs gives valid measured sizes before attachment;
        // updateBounds and applyGravity below need them.
        menuView.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        menuLayout.setVisibility(View.GONE);

        leftButton.setOnTouchListener(this);
        rightButton.setOnTouchListener(this);
        minButton.setOnClickListener(this);
        menuView.findViewById(ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_pop_menu_btn_git")).setOnClickListener(
                this);
        menuView.findViewById(ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_pop_menu_btn_act")).setOnClickListener(
                this);
        menuView.findViewById(ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_pop_menu_btn_account"))
                .setOnClickListener(this);

        // Bounds come from leftButton's size, then the start position follows gravity. For
        // example, RIGHT with maxY 1800 puts x at maxX and y at 900.
        updateBounds(leftButton);
        switch (gravity) {
            case Gravity.LEFT:
                layoutParams.x = minX;
                layoutParams.y = maxY / 2;
                break;
            case Gravity.RIGHT:
                layoutParams.x = maxX;
                layoutParams.y = maxY / 2;
                break;
            case Gravity.TOP:
                layoutParams.x = maxX / 2;
                layoutParams.y = minY;
                break;
            case Gravity.BOTTOM:
                layoutParams.x = maxX / 2;
                layoutParams.y = maxY;
                break;
            default:
                layoutParams.x = minX;
                layoutParams.y = maxY / 2;
                break;
        }

        applyGravity(gravity);

        updateButtonVisibility();
    }

    /**
     * Only RIGHT shows the right-hand button; every other edge, including top and bottom, shows
     * the left one. The mini button is hidden in every case.
     */
    private void updateButtonVisibility() {
        if (gravity == Gravity.RIGHT) {
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
        }
        minButton.setVisibility(View.GONE);
    }

    /**
     * Fixed top limit of 0, used as minY.
     */
    private int getMinYBound() {
        return 0;
    }

    /**
     * Opens when menuLayout is GONE: it sets the background and shows the extender on the side
     * away from the visible button. Closing clears the background and starts the hide timer; no
     * timer runs while the menu is open, so it stays up.
     */
    private void toggleMenu() {
        if (menuLayout.getVisibility() == View.GONE) {
            mainLayout.setBackgroundResource(ResourceUtil.getIdentifier(context, "drawable", "vsg_sdk_bg"));
            menuLayout.setVisibility(View.VISIBLE);
            if (leftButton.getVisibility() == View.VISIBLE) {
                extendLeft.setVisibility(View.GONE);
                extendRight.setVisibility(View.VISIBLE);
            } else {
                extendLeft.setVisibility(View.VISIBLE);
                extendRight.setVisibility(View.GONE);
            }
        } else {
            mainLayout.setBackgroundResource(0);
            menuLayout.setVisibility(View.GONE);
            scheduleHide();
        }
    }

    /**
     * Removing any pending message first keeps one hide timer at most; each call restarts the 3000
     * ms countdown.
     */
    private void scheduleHide() {
        hideHandler.removeMessages(0);
        hideHandler.sendEmptyMessageDelayed(0, 3000);
    }

    /**
     * Re-anchors the full-size button after gravity changes: RIGHT pins x so leftButton's width
     * fits, and BOTTOM pins y to maxY. LEFT and TOP need nothing, since snapToEdge already placed
     * them at 0 or minY.
     */
    private void adjustForGravity() {
        switch (gravity) {
            case Gravity.LEFT:
                break;
            case Gravity.RIGHT:
                layoutParams.x = screenWidth - leftButton.getMeasuredWidth();
                break;
            case Gravity.TOP:
                break;
            case Gravity.BOTTOM:
                layoutParams.y = maxY;
                break;
            default:
                break;
        }

        if (attached) {
            windowManager.updateViewLayout(menuView, layoutParams);
        }
    }

    /**
     * Places the mini button. RIGHT sets x to screenWidth minus half the mini width, so half of it
     * overhangs; for example, 1080 - 50/2 = 1055. BOTTOM moves y down by the full button height
     * minus half the mini height.
     */
    private void adjustMinButton() {
        switch (gravity) {
            case Gravity.LEFT:
                break;
            case Gravity.RIGHT:
                layoutParams.x = screenWidth - minButton.getMeasuredWidth() / 2;
                break;
            case Gravity.TOP:
                break;
            case Gravity.BOTTOM:
                layoutParams.y = maxY + leftButton.getMeasuredHeight()
                        - minButton.getMeasuredHeight() / 2;
                break;
            default:
                break;
        }

        if (attached) {
            windowManager.updateViewLayout(menuView, layoutParams);
        }
    }

    /**
     * Re-reads the screen size, then either re-snaps an attached menu or, if SdkStatus allows,
     * attaches it with the menu closed. Both paths restart the hide timer, and any exception is
     * printed and swallowed.
     */
    public void show() {
        try {
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();

            if (attached) {
                // Bounds use the whole menuView's measured size, while the snap below measures
                // against leftButton.
                updateBounds(menuView);
                snapToEdge(leftButton);
                scheduleHide();
            } else if (SdkStatus.canShowFloatMenu()) {
                try {
                    windowManager.addView(menuView, layoutParams);
                    // Set only once addView returns; if addView throws, attached stays false and
                    // the lines below still run.
                    attached = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mainLayout.setBackgroundResource(0);
                menuLayout.setVisibility(View.GONE);

                updateBounds(menuView);
                snapToEdge(leftButton);
                scheduleHide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(MenuListener listener) {
        this.listener = listener;
    }

    /**
     * Receives 1, 2 or 3 for the three menu entries, as mapped in onClick.
     */
    public interface MenuListener {
        void onMenuSelected(int position);
    }

    /**
     * Removes any pending collapse message, removes the window ignoring errors, and clears
     * attached so a later show() adds it again.
     */
    public void hide() {
        if (attached) {
            hideHandler.removeMessages(0);
            try {
                windowManager.removeView(menuView);
            } catch (Exception e) {
            }
            attached = false;
        }
    }

    /**
     * Menu entries map to positions 1 to 3; the mini button restores the full button at its edge
     * and restarts the timer. With no listener set, no branch runs, the mini button's included.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v.getId() == ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_pop_menu_btn_git")) {
                listener.onMenuSelected(1);
            } else if (v.getId() == ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_pop_menu_btn_act")) {
                listener.onMenuSelected(2);
            } else if (v.getId() == ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_pop_menu_btn_account")) {
                listener.onMenuSelected(3);
            } else if (v.getId() == ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_pop_menu_btn_min")) {
                updateButtonVisibility();
                adjustForGravity();
                scheduleHide();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Screen size and bounds are refreshed for each gesture, and the pending collapse
                // is removed while the finger is down.
                screenWidth = windowManager.getDefaultDisplay().getWidth();
                screenHeight = windowManager.getDefaultDisplay().getHeight();
                downX = event.getRawX();
                downY = event.getRawY();

                dragged = false;

                updateBounds(v);
                hideHandler.removeMessages(0);
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement since the previous event, truncated to whole pixels.
                int deltaX = (int) (event.getRawX() - downX);
                int deltaY = (int) (event.getRawY() - downY);

                moveBy(deltaX, deltaY);

                // More than 3 px on either axis counts as a drag and closes the menu; smaller
                // moves still shift the window but keep the gesture a tap.
                if (Math.abs(deltaX) > 3 || Math.abs(deltaY) > 3) {
                    mainLayout
                            .setBackgroundResource(0);
                    menuLayout.setVisibility(View.GONE);

                    dragged = true;
                }

                downX = event.getRawX();
                downY = event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                // Snaps first, so toggleMenu and scheduleHide see the final gravity and the right
                // visible button.
                snapToEdge(v);
                if (!dragged) {
                    toggleMenu();
                } else {
                    scheduleHide();
                }
                break;
            default:
                break;
        }
        return false;
    }
}
