/*
 * Real-name verification dialog: the user enters an ID number and a name, which are checked
 * locally and then posted with the current user's token to the passport identity endpoint.
 * onCreate inflates the layout and wires the listeners. onClick either closes, cancelling any
 * request in flight, or validates and submits. The HTTP callback shows progress, reports errors
 * and cancels the dialog on result 0. When constructed with bindAccount true, each cancel() also
 * opens the bind-account page.
 */
package com.renrolix.sdk;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrolix.sdk.callback.Yx3xSDKCallback;
import com.renrolix.sdk.service.Yx3xOpLog;
import com.renrolix.sdk.view.Yx3xDrawableEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证窗口
 */
public class RealNameDialog extends BaseDialog implements View.OnClickListener,
        View.OnFocusChangeListener {
    private ImageButton closeButton;
    private Button authButton;
    private Yx3xDrawableEditText idCodeInput;
    private Yx3xDrawableEditText nameInput;
    private TextView explainText;
    private TextView tipText;
    /**
     * Latest submission; the response callbacks act only while it is non-null.
     */
    private HttpRequest submitRequest;
    /**
     * When true, cancel() opens the bind-account page before dismissing.
     */
    private boolean bindAccount = false;

    /**
     * HTML rendered by Html.fromHtml; the titles of the cited regulations are shown in a different
     * colour from the body text.
     */
    private String explainHtml = "<font color=\"#000000\">尊敬的游戏用户：<br/>您好，根据中华人民共和国文化部</font>"
            + "<font color=\"#ff9797\">《互联网文化管理暂行规定》</font>"
            + "<font color=\"#000000\">和</font>"
            + "<font color=\"#ff9797\">《网络游戏管理暂行办法》</font>"
            + "<font color=\"#000000\">对于移动网络游戏市场的相关规定及要求，游戏用户需要登记如下个人信息：</font>";
    /**
     * Plain warning text, also rendered through Html.fromHtml.
     */
    private String tipMessage = "实名注册资料一旦填写确认，无法随意更改。请您在填写实名制资料时谨慎操作！";

    public RealNameDialog(Context context, boolean bindAccount) {
        super(context);
        this.bindAccount = bindAccount;
    }

    /**
     * Checks, in order, for an empty ID, the ID format via ValidateUtil.isIdCard, and an empty
     * name. It shows only the first failing message and returns false; if all pass it returns
     * true. Callers pass trimmed values.
     */
    private boolean validateInput(String idCode, String name) {
        if (idCode.isEmpty()) {
            showMessage("请输入身份证号码");
        } else if (!ValidateUtil.isIdCard(idCode)) {
            LogUtil.error("======>>" + idCode);
            showMessage("请输入正确的身份证号码");
        } else if (name.isEmpty()) {
            showMessage("请输入真实姓名");
        } else {
            return true;
        }
        return false;
    }

    private void submitIdentity(String idCode, String name) {
        // Token read from the current user at submit time.
        final String token = SdkData.getInstance().getUserManager().getCurrentUser().getToken();

        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();

        list.add(new BasicNameValuePair("appID", SdkConfig.appId));
        // Timestamp sent in plain form beside appID; the payload itself goes in the encoded data
        // field.
        list.add(new BasicNameValuePair("timestamp", Long.toString(TimeUtil.getTimestamp())));

        // 用户输入经 JSONObject.quote 转义后再拼入 JSON
        String data = "{\"real_name\":" + JSONObject.quote(name) + ",\"pid\":" + JSONObject.quote(idCode) + ",\"token\":\"" + token + "\"}";
        // The JSON string is passed through DataEncoder and sent as the data parameter.
        list.add(new BasicNameValuePair("data", DataEncoder.encode(data)));
        LogUtil.debug("post:" + list.toString());

        // Posts to passportUrl plus /sdkv2/member/identity; onStart shows a progress indicator,
        // and both result callbacks hide it.
        submitRequest = HttpRequest.post(
                SdkConfig.passportUrl + "/sdkv2/member/identity",
                list, new Yx3xSDKCallback() {
                    @Override
                    public void onFailure(JSONObject res) {
                        // Shows the server's msg after the failure prefix, or a generic failure
                        // text when msg is missing.
                        if (submitRequest != null) {
                            hideProgress();
                            LogUtil.debug("实名认证失败:" + res.toString());
                            try {
                                String msg = res.getString("msg");
                                showMessage("实名认证失败, " + msg);
                            } catch (JSONException e) {
                                showMessage("实名认证失败!");
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        showProgress("正在提交信息...");
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // The response carries a content string holding JSON with result and msg.
                        // Result 0 shows success and cancels, which may open the bind page. Result
                        // 2 and any other code show msg and leave the dialog open so the user can
                        // retry.
                        if (submitRequest != null) {
                            hideProgress();
                            try {
                                //实名认证返回
                                String content = response.getString("content");
                                JSONObject contentJson = new JSONObject(content);
                                int result = contentJson.getInt("result");
                                String msg = "";
                                switch (result) {
                                    case 0:
                                        showMessage("实名认证成功");
                                        cancel();
                                        return;
                                    case 2:
                                        msg = contentJson.getString("msg");
                                        showMessage(msg);
                                        return;
                                    default:
                                        msg = contentJson.getString("msg");
                                        showMessage(msg);
                                        break;
                                }
                            } catch (JSONException e) {
                                // Reached when content, result or msg is missing or not valid
                                // JSON; a generic parse-failure message is shown and the cause is
                                // logged.
                                showMessage("数据解析失败，请联系星河游戏客服");
                                LogUtil.error("实名认证出错:" + e.toString());
                            }
                        }
                    }
                });
    }

    /**
     * Looks up views by resource name, renders both texts, and registers click listeners for close
     * and submit and focus listeners for the two inputs.
     */
    private void initViews() {
        closeButton = this.findViewById(ResourceUtil.getIdentifier(context, "id",
                "yx3x_sdk_top_bar_btn_close_real_name"));
        idCodeInput = this.findViewById(ResourceUtil.getIdentifier(context, "id",
                "yx3x_sdk_real_name_input_id_code"));
        nameInput = this.findViewById(ResourceUtil.getIdentifier(context, "id",
                "yx3x_sdk_real_name_input_name"));
        authButton = this.findViewById(ResourceUtil.getIdentifier(context, "id",
                "yx3x_sdk_real_name_btn_auth"));

        explainText = this.findViewById(ResourceUtil.getIdentifier(context, "id",
                "yx3x_sdk_real_name_txt_explain"));
        tipText = this.findViewById(ResourceUtil.getIdentifier(context, "id",
                "yx3x_sdk_real_name_txt_tip"));

        explainText.setText(Html.fromHtml(explainHtml));
        tipText.setText(Html.fromHtml(tipMessage));

        closeButton.setOnClickListener(this);
        authButton.setOnClickListener(this);

        idCodeInput.setOnFocusChangeListener(this);
        nameInput.setOnFocusChangeListener(this);
    }

    /**
     * Because cancel is overridden, both the close button and a successful submission go to the
     * bind-account page when bindAccount is true; navigation is requested before the dialog is
     * dismissed.
     */
    @Override
    public void cancel() {
        if (bindAccount) {
            DialogNavigator.getInstance().open(DialogNavigator.Page.BIND_ACCOUNT);
        }

        super.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil
                .getIdentifier(context, "id", "yx3x_sdk_top_bar_btn_close_real_name")) {
            // Cancels the submission in flight before closing.
            if (submitRequest != null) {
                submitRequest.cancel();
            }
            Yx3xOpLog.getInstance().log(Yx3xOpLog.OPPosition_RN.ibcl);
            cancel();
        } else if (v.getId() == ResourceUtil.getIdentifier(context, "id",
                "yx3x_sdk_real_name_btn_auth")) {
            Yx3xOpLog.getInstance().log(Yx3xOpLog.OPPosition_RN.ibau);

            // Trimming means surrounding spaces neither pass the empty checks nor reach the
            // server.
            String idCode = idCodeInput.getText().toString().trim();
            String name = nameInput.getText().toString().trim();
            if (validateInput(idCode, name)) submitIdentity(idCode, name);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(ResourceUtil.getIdentifier(context, "layout", "yx3x_sdk_account_real_name"));
        initViews();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Logs only when an input gains focus; losing focus is ignored.
        if (hasFocus) {
            if (v.getId() == ResourceUtil.getIdentifier(context, "id",
                    "yx3x_sdk_real_name_input_id_code")) {
                Yx3xOpLog.getInstance().log(Yx3xOpLog.OPPosition_RN.itic);

            } else if (v.getId() == ResourceUtil.getIdentifier(context, "id",
                    "yx3x_sdk_real_name_input_name")) {
                Yx3xOpLog.getInstance().log(Yx3xOpLog.OPPosition_RN.itn);

            }
        }
    }
}
