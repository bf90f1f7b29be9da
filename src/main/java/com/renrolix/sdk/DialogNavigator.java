/*
 * Process-wide singleton that opens SDK dialogs on the Activity given to init, so init must run
 * before open or showAgreement, which both build dialogs on that field.
 */
package com.renrolix.sdk;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Opens the SDK's pages on the game's Activity, which the game hands in through init.
 */
public class DialogNavigator {
    private static final DialogNavigator instance = new DialogNavigator();
    private Activity activity;

    public enum Page {
        BIND_ACCOUNT
    }

    public static DialogNavigator getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    /**
     * BIND_ACCOUNT is the only page; it shows an AccountFlowDialog of the matching flow type.
     */
    public void open(Page page) {
        switch (page) {
            case BIND_ACCOUNT:
                new AccountFlowDialog(activity, AccountFlow.Type.BIND_ACCOUNT).show();
                break;
        }
    }

    public void showAgreement() {
        // Title and text are string resources found by name, and the OK button's null listener
        // just closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(ResourceUtil.getIdentifier(activity, "string", "yx3x_sdk_agreement_title"))
                .setMessage(ResourceUtil.getIdentifier(activity, "string", "yx3x_sdk_agreement_text"))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
