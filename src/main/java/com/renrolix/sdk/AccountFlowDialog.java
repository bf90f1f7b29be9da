/*
 * Account page titled from its flow type, using BaseDialog's shared page layout.
 */
package com.renrolix.sdk;

import android.content.Context;
import android.os.Bundle;

import java.util.Locale;

/**
 * One-key login or account binding; titled yx3x_sdk_title_login_one_key or
 * yx3x_sdk_title_bind_account.
 */
class AccountFlowDialog extends BaseDialog {
    private final AccountFlow.Type type;

    public AccountFlowDialog(Context context, AccountFlow.Type type) {
        super(context);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locale.ROOT turns BIND_ACCOUNT into bind_account whatever the device locale is, so
        // renaming a constant also renames the resource that is looked up.
        showPage("yx3x_sdk_title_" + type.name().toLowerCase(Locale.ROOT));
    }
}
