/*
 * Login page: BaseDialog's shared account page layout, titled by the string resource
 * yx3x_sdk_title_login.
 */
package com.renrolix.sdk;

import android.content.Context;
import android.os.Bundle;

class LoginDialog extends BaseDialog {

    public LoginDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("yx3x_sdk_title_login");
    }
}
