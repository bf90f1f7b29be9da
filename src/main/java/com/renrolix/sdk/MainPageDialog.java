/*
 * Entry dialog of the account area, offering one-key login, login, registration and the user
 * agreement. onCreate sets the layout and then wires the four views to onClick. For the first
 * three choices, onClick logs an operation event, shows the next dialog and cancels this one. The
 * agreement link logs its event and opens through DialogNavigator, leaving this dialog open.
 */
package com.renrolix.sdk;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.renrolix.sdk.service.Yx3xOpLog;

/**
 * 帐号管理中心主页面对话框
 */
public class MainPageDialog extends BaseDialog implements View.OnClickListener {

    public MainPageDialog(Context context) {
        super(context);
    }

    /**
     * Must run after setContentView, since it looks the views up by resource name in the dialog's
     * content.
     */
    private void initListeners() {

        findViewById(ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_main_page_btn_one_key"))
                .setOnClickListener(this);
        findViewById(ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_main_page_btn_login")).setOnClickListener(
                this);
        findViewById(ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_main_page_btn_register"))
                .setOnClickListener(this);
        findViewById(ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_main_page_agreement_txt"))
                .setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked id with an id resolved by name; the next dialog is
        // shown before this one is cancelled.
        if (v.getId() == ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_main_page_btn_one_key")) {
            Yx3xOpLog.getInstance().log(Yx3xOpLog.OPPosition_MP.mbsg);
            AccountFlowDialog oneKeyLoginDialog = new AccountFlowDialog(
                    context, AccountFlow.Type.LOGIN_ONE_KEY);
            oneKeyLoginDialog.show();
            cancel();

        } else if (v.getId() == ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_main_page_btn_login")) {
            Yx3xOpLog.getInstance().log(Yx3xOpLog.OPPosition_MP.mblg);
            LoginDialog loginDialog = new LoginDialog(context);
            loginDialog.show();
            cancel();
        } else if (v.getId() == ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_main_page_btn_register")) {
            Yx3xOpLog.getInstance().log(Yx3xOpLog.OPPosition_MP.mbr);
            RegisterDialog registerDialog = new RegisterDialog(context);
            registerDialog.show();
            cancel();
        } else if (v.getId() == ResourceUtil.getIdentifier(context, "id", "yx3x_sdk_main_page_agreement_txt")) {
            Yx3xOpLog.getInstance().log(Yx3xOpLog.OPPosition_MP.mbua);
            DialogNavigator.getInstance().showAgreement();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initListeners can find its views.
        this.setContentView(ResourceUtil.getIdentifier(context, "layout", "yx3x_sdk_account_main_page"));
        this.initListeners();
    }

}
