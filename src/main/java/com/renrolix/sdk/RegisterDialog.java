/*
 * Registration page: BaseDialog's shared account page layout, titled by the string resource
 * yx3x_sdk_title_register once onCreate runs.
 */
package com.renrolix.sdk;

import android.content.Context;
import android.os.Bundle;

class RegisterDialog extends BaseDialog {

    public RegisterDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPage("yx3x_sdk_title_register");
    }
}
