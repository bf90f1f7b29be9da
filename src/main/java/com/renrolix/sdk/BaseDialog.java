/*
 * Base of the SDK's dialogs. It keeps the Context for resource lookups and toasts, holds at most
 * one progress spinner, and shows the shared account page, whose title each subclass picks by
 * resource name.
 */
package com.renrolix.sdk;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 所有 SDK 对话框的基类
 */
@SuppressWarnings("deprecation")
class BaseDialog extends Dialog {
    protected Context context;
    private ProgressDialog progressDialog;

    public BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    protected void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    protected void showProgress(String message) {
        // Dismissing first keeps an earlier spinner from staying on screen with nothing left to
        // close it.
        hideProgress();
        progressDialog = ProgressDialog.show(context, null, message);
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Shows the shared plain page layout with the title named by the string resource titleName.
     */
    protected void showPage(String titleName) {
        // IDs are found by name at run time in the app's package, and setText with an int ID shows
        // that string resource.
        setContentView(ResourceUtil.getIdentifier(context, "layout", "yx3x_sdk_account_page"));
        ((TextView) findViewById(ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_account_page_title")))
                .setText(ResourceUtil.getIdentifier(context, "string", titleName));
    }
}
