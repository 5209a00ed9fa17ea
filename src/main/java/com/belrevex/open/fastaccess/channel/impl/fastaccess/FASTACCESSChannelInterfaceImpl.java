/*
 * Acts as a test channel behind the channel interface, with dialogs that let a tester drive each
 * flow by hand. applicationInit stores the login and pay callbacks and opens the preferences file,
 * so it must run before logout, switchAccount or a login result is handled. login starts
 * FastAccessLoginActivity with request code 1. The answer returns through onActivityResult, which
 * saves the login, registers push and reports to loginCallback. pay asks a validation endpoint,
 * reads the reply by its prefix and reports to payCallback. The isLogining flag links login to its
 * result.
 */
package com.belrevex.open.fastaccess.channel.impl.fastaccess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.AccessHttpService;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInterface;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.LoginCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.PushUtil;
import com.belrevex.open.fastaccess.channel.ReturnValue;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.sdk.activity.FastAccessLoginActivity;
import com.belrevex.sdk.activity.FastAccessNotifyActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class FASTACCESSChannelInterfaceImpl extends AbstractChannelInterfaceImpl implements ChannelInterface {

    /**
     * Set by login and cleared only when onActivityResult sees request code 1; while it is true,
     * further login calls return at once.
     */
    private boolean isLogining = false;
    /**
     * Stays null until applicationInit opens it, so logout, switchAccount and a successful or
     * failed login result depend on init having run.
     */
    private SharedPreferences sp;
    /**
     * Written as 1 on a successful login and the only key processSharedPreferencesClear removes,
     * so the stored user name outlives a logout.
     */
    public final static String SP_LOGIN_TYPE = "demoType";

    public final static String SP_LOGIN_UN_KEY = "demoUserName";
    public final static String SP_LOGIN_PWD_KEY = "demoPassword";
    /**
     * Each constructor call overwrites this, so it refers to the most recently built object.
     */
    public static FASTACCESSChannelInterfaceImpl instance = null;

    public BuildPackageInfo getBuildPackageInfo() {
        return buildPackageInfo;
    }

    public FASTACCESSChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
        super(buildPackageInfo);
        instance = this;
    }

    @Override
    public void applicationInit(Context context, final InitCallback initCallback, final LoginCallback loginCallback,
            final PayCallback payCallback) {
        this.loginCallback = loginCallback;
        this.payCallback = payCallback;

        // Private preferences file that holds the saved login type and user name for this channel.
        sp = context.getSharedPreferences("demoUserInfo", Context.MODE_PRIVATE);

        // The dialog cannot be cancelled, so onInitSuccess (with a null argument) fires only after
        // the tester taps the confirm button, which holds back game UI that waits for init
        // success.
        new AlertDialog.Builder(context).setTitle("提醒").setMessage("请确保游戏UI在Fastsdk.getChannelInterfaceImpl.applicationInit的初始化成功以后执行(有些渠道需要将渠道的闪屏显示在最前面)")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        initCallback.onInitSuccess(null);
                    }
                }).setCancelable(false).show();
    }

    @Override
    public void applicationInit(Context context, InitCallback initCallback, PayCallback payCallback) {
        // Passes a null login callback, which replaces any login callback stored by an earlier
        // call.
        this.applicationInit(context, initCallback, null, payCallback);
    }

    @Override
    public void login(Context context, Object customParam) {
        Log.d("fastaccess", "login customParams=" + (customParam == null ? null : customParam.toString()));

        // Stops a second login activity from being launched while one is already waiting for its
        // result.
        if (isLogining)
            return;
        isLogining = true;

        // 打开登录界面
        Bundle bundle = new Bundle();
        // The product id is turned into text by concatenation, so a null id is sent as the text
        // "null".
        bundle.putString("url", buildPackageInfo.getAccessOpenApiUrl() + "/login/login.hl");
        bundle.putString("productId", buildPackageInfo.getChannelInfo().getProductId() + "");
        Intent intent = new Intent(context, FastAccessLoginActivity.class);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, 1);
    }

    @Override
    public void pay(Context context, String itemName, final Integer amount, String callBackInfo) {
        // A null userId makes the five-argument form use the single-argument getCallBackInfo.
        pay(context, null, itemName, amount, callBackInfo);
    }

    @Override
    public void pay(Context context, String userId, String itemName, final Integer amount, String callBackInfo) {
        Log.d("fastaccess", "测试充值传入参数：" + "userId=" + userId + ",itemName=" + itemName + ",callBackInfo=" + callBackInfo + ",amount=" + amount);

        String chargeUrl = buildPackageInfo.getChargeOpenApiUrl();
        String cbValue = userId == null ? getCallBackInfo(callBackInfo) : getCallBackInfo(userId, callBackInfo);
        Integer productId = buildPackageInfo.getChannelInfo().getProductId();
        try {
            // Only the item name is URL-encoded; with UTF-8 the catch is not reached in practice,
            // and on failure the raw name would be used.
            itemName = URLEncoder.encode(itemName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Example: productId 7, amount 600 and itemName "gold coins" give chargeUrl +
        // "/validate_belrevex.hl?productId=7&amount=600&itemName=gold+coins&callBackInfo=" +
        // cbValue, since URLEncoder turns a space into "+".
        String validateUrl = chargeUrl + "/validate_belrevex.hl?" + "productId=" + productId + "&amount=" + amount + "&itemName=" + itemName + "&callBackInfo="
                + cbValue;

        Log.d("fastaccess", "充值获取订单信息URL：" + validateUrl);
        String result = AccessHttpService.doGet(validateUrl);
        // A null reply or a connection-failure message only shows a toast; no pay callback is
        // called in this case.
        if ((result == null) || (result.startsWith("failed to connect to"))) {
            Toast.makeText(context, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
        } else if (result.startsWith("ok")) {
            // The pattern escapes the pipes so it splits on the literal "||"; for "ok||abc" the
            // second field "abc" goes to the notify activity as the "data" extra.
            String[] arrs = result.split("\\|\\|");

            Intent intent = new Intent(context, FastAccessNotifyActivity.class);
            intent.putExtra("data", arrs[1]);
            ((Activity) context).startActivity(intent);

            // The success callback gets the whole raw reply, prefix included, not just the
            // extracted field.
            payCallback.onSuccess(result);
        } else {
            // Any other reply is treated as failure and passed through unchanged.
            payCallback.onFail(result);
            Toast.makeText(context, "失败！", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void setUserExtData0(final Context context, Map<String, String> extDataMap) {
        // The base class handles the data first; the dialog below only shows it so a tester can
        // check the values.
        super.setUserExtData0(context, extDataMap);

        StringBuilder valueToShow = new StringBuilder();
        // One key=value line per known key; a missing key shows as "null", since StringBuilder
        // appends null that way.
        valueToShow.append("ACTION").append("=").append(extDataMap.get("ACTION")).append("\n");
        valueToShow.append("ROLE_ID").append("=").append(extDataMap.get("ROLE_ID")).append("\n");
        valueToShow.append("ROLE_NAME").append("=").append(extDataMap.get("ROLE_NAME")).append("\n");
        valueToShow.append("ROLE_LEVEL").append("=").append(extDataMap.get("ROLE_LEVEL")).append("\n");
        valueToShow.append("PARTY_NAME").append("=").append(extDataMap.get("PARTY_NAME")).append("\n");
        valueToShow.append("BALANCE").append("=").append(extDataMap.get("BALANCE")).append("\n");
        valueToShow.append("VIP").append("=").append(extDataMap.get("VIP")).append("\n");
        valueToShow.append("ZONE_ID").append("=").append(extDataMap.get("ZONE_ID")).append("\n");
        valueToShow.append("ZONE_NAME").append("=").append(extDataMap.get("ZONE_NAME")).append("\n");

        String title = "用户扩展数据：（请检查以下值是否正确）";

        TextView textView = new TextView(context);
        textView.setText(valueToShow.toString());
        textView.setTextColor(context.getResources().getColor(android.R.color.white));

        // A negative button with a null listener just closes the dialog.
        new AlertDialog.Builder(context).setTitle(title).setCancelable(false).setView(textView).setNegativeButton("确定", null).show();
    }

    @Override
    public void logout(Context context, Object customParam) {
        // Only the login type is removed before the logout is reported; the saved user name stays.
        processSharedPreferencesClear();
        loginCallback.onLogout("登出SDK");

    }

    private int dipToPx(float dip, Context context) {
        // The result is cut down to a whole number, e.g. 20 dip at density 1.5 gives 30.0, then 30
        // px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    @Override
    public void exit(final Context context, Object customParam, final ExitCallback exitCallback) {
        Log.i("fastaccess", "退出SDK");
        AlertDialog ad = new AlertDialog.Builder(context).create();
        // The dialog is shown before its window content is set at the end of the method; setting
        // it after show stops AlertDialog's own layout from replacing the custom view.
        ad.show();

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xffeeeeee);
        content.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView logicView = new TextView(context);
        logicView.setText("退出逻辑");
        logicView.setTextColor(0xFF000000);
        logicView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        LinearLayout.LayoutParams logicLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        logicLayoutParams.setMargins(0, dipToPx(20, context), 0, 0);
        content.addView(logicView, logicLayoutParams);

        TextView logicValueView = new TextView(context);
        logicValueView.setText("请选择要模拟的退出行为");
        logicValueView.setTextColor(0xFF3F3F3F);
        logicValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        LinearLayout.LayoutParams logicValueLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        logicValueLayoutParams.setMargins(0, dipToPx(20, context), 0, 0);
        content.addView(logicValueView, logicValueLayoutParams);

        Button customExitBT = new Button(context);
        customExitBT.setText("模拟渠道无自己的退出界面");
        customExitBT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        customExitBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Simulates a channel with no exit screen of its own: the game's custom-exit
                // callback is called at once.
                exitCallback.onCustomExit("自定义退出代码");
            }
        });
        LinearLayout.LayoutParams customExitBTLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        customExitBTLayoutParams.setMargins(dipToPx(10, context), dipToPx(20, context), dipToPx(10, context), 0);
        content.addView(customExitBT, customExitBTLayoutParams);

        Button channelExitBT = new Button(context);
        channelExitBT.setText("模拟渠道有自己的退出界面");
        channelExitBT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        channelExitBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Simulates a channel with its own exit screen: only the confirm button of this
                // second dialog calls onExitSuccess, and cancel just closes it.
                new AlertDialog.Builder(context).setTitle("渠道二次确认").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        exitCallback.onExitSuccess("渠道退出成功");
                    }
                }).setCancelable(false).show();
            }
        });
        LinearLayout.LayoutParams channelExitBTLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        channelExitBTLayoutParams.setMargins(dipToPx(10, context), dipToPx(10, context), dipToPx(10, context), 0);
        content.addView(channelExitBT, channelExitBTLayoutParams);

        // The scroll view holds the long note on the two exit callbacks so it can scroll on small
        // screens.
        ScrollView sv = new ScrollView(context);
        sv.setBackgroundColor(0xffeeeeee);
        LinearLayout.LayoutParams svLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        svLayoutParams.setMargins(dipToPx(15, context), dipToPx(15, context), dipToPx(15, context), dipToPx(15, context));
        content.addView(sv, svLayoutParams);

        TextView tv = new TextView(context);
        tv.setText("关于退出界面：\n" + "\n" + "1.部分渠道要求，玩家触发退出逻辑时，必须弹出渠道的退出界面，玩家由渠道的退出界面退出游戏" + "\n" + "\n"
                + "2.其他渠道没有自己的退出界面，这些渠道要求，当玩家触发退出逻辑时，必须弹出游戏的退出界面，玩家由游戏的退出界面退出" + "\n" + "\n"
                + "3.所以在接入时，退出接口的两种回调都要由游戏实现；此界面只会在母包中出现，在最终打出的渠道包中，我方SDK会根据不同渠道调用退出接口对应的回调，弹出渠道或者游戏的退出界面");

        LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sv.addView(tv, tvLayoutParams);

        android.view.ViewGroup.LayoutParams contentLayoutParams = new android.view.ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Replaces the shown dialog's whole window content with the layout built above, filling
        // the window.
        ad.getWindow().setContentView(content, contentLayoutParams);
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // The base class sees every result before this class checks for its own request code.
        super.onActivityResult(context, requestCode, resultCode, data);

        Log.d("fastaccess", "requestCode=" + requestCode);

        switch (requestCode) {
        case 1:
            // Cleared before the result code is checked, so a cancelled login screen also lets
            // login run again.
            isLogining = false;
            // A result other than RESULT_OK clears the flag but calls no login callback.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("value");
                // This first parse only reads the success flag; the nested value is read again
                // below with an explicit UserLoginResponse type, since the raw ReturnValue class
                // carries no type for it.
                ReturnValue<UserLoginResponse> returnValue = JSON.parseObject(result, ReturnValue.class);
                if (returnValue.isSuccess()) {
                    SharedPreferences.Editor editor = sp.edit();
                    // Records a login of type 1 and the returned passport as the user name, and
                    // removes any saved password.
                    editor.putInt(SP_LOGIN_TYPE, 1);
                    editor.putString(SP_LOGIN_UN_KEY, data.getStringExtra("passport"));
                    editor.remove(SP_LOGIN_PWD_KEY);
                    // commit writes at once, so the values are stored before the callbacks below
                    // run.
                    editor.commit();

                    UserLoginResponse userLoginResponse = JSON.parseObject(result).getObject("value", UserLoginResponse.class);
                    this.userLoginResponse = userLoginResponse;
                    // 信鸽推送
                    PushUtil.registerPush(context, userLoginResponse.getUid()+"", buildPackageInfo.getProductId()+"");
                    String token = PushUtil.getToken(context);
                    // 在登录成功后，执行xgPushSetTag(token)
                    if (null != token) {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("productId", "" + buildPackageInfo.getProductId());
                        params.put("accessToken", userLoginResponse.getAccessToken());
                        params.put("uid", userLoginResponse.getUid() + "");
                        params.put("channelUid", userLoginResponse.getChannelUid());
                        params.put("channel", userLoginResponse.getChannel());
                        params.put("token", token);

                        String rs = AccessHttpService.doGet(buildPackageInfo.getAccessOpenApiUrl() + "/test/xgPushSetTag.hl", params, null);
                        Log.i("fastaccess","xgPushSetTag响应:"+rs);
                    }
                    
                    // Success is reported after the preferences and push steps, with the parsed
                    // response also kept in the inherited userLoginResponse field.
                    loginCallback.onLoginSuccess(userLoginResponse, null);
                } else {
                    // A failed login clears the saved login type, shows the server's message and
                    // hands the whole ReturnValue to the failure callback.
                    processSharedPreferencesClear();
                    
                    Toast.makeText(context, returnValue.getDesc(), Toast.LENGTH_LONG).show();
                    loginCallback.onLoginFailed(returnValue, null);
                }
            }

            break;
        default:
            break;
        }
    }

    private void processSharedPreferencesClear() {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(SP_LOGIN_TYPE);
        editor.commit();
    }

    @Override
    public void switchAccount(Context context) {
        // logout first clears the login type and fires onLogout; login then opens the login screen
        // unless a login is already waiting.
        logout(context, null);
        login(context, null);
    }

    /**
     * Returns null before applicationInit has run.
     */
    public SharedPreferences getSharedPreferences() {
        return sp;
    }
}
