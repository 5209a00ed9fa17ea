/*
 * Connects the fastaccess channel interface to the 37wan SQwanCore SDK. The constructor parses
 * channel settings from the package's extend info. applicationInit stores the login and pay
 * callbacks and starts SDK init, so it must run before login, pay or an account switch. Login,
 * in-SDK account switches and switchAccount each end in validateChannel, which builds a session id
 * from the SDK's bundle and checks it through validateSid before reporting to loginCallback.
 * Payment, role data and activity lifecycle events are forwarded to the same SDK singleton.
 */
package com.belrevex.open.fastaccess.channel.impl._37wan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInterface;
import com.belrevex.open.fastaccess.channel.ExitCallback;
import com.belrevex.open.fastaccess.channel.IResponse;
import com.belrevex.open.fastaccess.channel.InitCallback;
import com.belrevex.open.fastaccess.channel.LoginCallback;
import com.belrevex.open.fastaccess.channel.PayCallback;
import com.belrevex.open.fastaccess.channel.ReturnValue;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQResultListener;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class _37WANChannelInterfaceImpl extends AbstractChannelInterfaceImpl implements ChannelInterface {

    /**
     * Parsed once in the constructor; initSDK skips SDK setup if it is null or lacks an app key or
     * game id, and pay reads its ratio.
     */
    private _37WANChannelInfo channelInfo;

    /**
     * Cleared while switchAccount waits for changeAccount, so login calls in that window do
     * nothing; volatile so a value written in an SDK callback is seen by a later login call on
     * another thread.
     */
    private volatile boolean canLogin = true;

    public _37WANChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
        super(buildPackageInfo);
        this.channelInfo = JSON.parseObject(buildPackageInfo.getChannelInfo().getExtendInfo(),
                _37WANChannelInfo.class);

    }

    @Override
    public void applicationInit(Context context, final InitCallback initCallback,
            final LoginCallback loginCallback, PayCallback payCallback) {
        // Stored before initSDK because the switch-account listener registered there reports
        // through loginCallback.
        this.loginCallback = loginCallback;
        this.payCallback = payCallback;
        initSDK(context, initCallback);

    }

    private void initSDK(Context context, final InitCallback initCallback) {

        // Without a non-empty app key and game id nothing is registered with the SDK, and
        // initCallback is never called, neither for success nor for failure.
        if (this.channelInfo != null && this.channelInfo.getAppKey() != null
                && !"".equals(this.channelInfo.getAppKey()) && this.channelInfo.getGameId() != null
                && !"".equals(this.channelInfo.getGameId())) {
            SQwanCore.getInstance().init(context, this.channelInfo.getAppKey(), new SQResultListener() {
                @Override
                public void onSuccess(Bundle data) {
                    if (initCallback != null) {
                        initCallback.onInitSuccess("init success");
                    }

                }

                @Override
                public void onFailture(int code, String msg) {
                    if (initCallback != null) {
                        initCallback.onInitFail("code:" + code + ",msg" + msg);
                    }

                }

            });
            // An account switch made in the SDK's own UI ends the old session, then validates the
            // new account's data as login does.
            SQwanCore.getInstance().setSwitchAccountListener(new SQResultListener() {
                @Override
                public void onSuccess(Bundle data) {
                    loginCallback.onLogout(null);
                    validateChannel(data);
                }

                @Override
                public void onFailture(int code, String msg) {
                    Log.e("fastaccess", "SwitchAccount FAILED,code:" + code + ",msg:" + msg);
                }

            });
        }
    }

    /**
     * Joins the bundle's token, gid and pid with the current time in seconds into the inherited
     * sessionId as token|null|gid|pid|seconds; for example token "t", gid "1" and pid "2" at
     * 1700000000500 ms give "t|null|1|2|1700000000". validateSid then checks it, and both a failed
     * call and an unsuccessful response go to onLoginFailed.
     */
    private void validateChannel(Bundle data) {
        String token = data.getString("token");
        sessionId = token + "|null|" + data.getString("gid") + "|" + data.getString("pid") + "|" + (new Date().getTime() / 1000L);

        validateSid(getCurrentContext(), new IResponse() {

            @Override
            public void failed(ReturnValue<UserLoginResponse> loginResponse) {
                loginCallback.onLoginFailed(loginResponse, null);
            }

            @Override
            public void callback(ReturnValue<UserLoginResponse> loginResponse) {
                if (loginResponse.isSuccess()) {
                    loginCallback.onLoginSuccess(loginResponse.getValue(), null);

                } else {
                    loginCallback.onLoginFailed(loginResponse, null);
                }
            }
        });
    }


    @Override
    public void pay(final Context payContext, String itemName, Integer amount, String callBackInfo) {

        // amount is given in fen; the SDK takes yuan
        if (amount >= 100 && amount <= 100000) {
            // The ratio is sent as an integer and defaults to 10 when unset; a non-numeric value
            // makes Integer.parseInt throw before the SDK is called.
            String ratio = channelInfo.getRatio();
            if (null == ratio || "".equals(ratio)) {
                ratio = "10";

            }

            SQwanCore.getInstance().setContext(payContext);
            // A fresh random UUID serves as the order id on each call, and the amount is converted
            // with floating division, so 1500 fen becomes 15.0.
            SQwanCore.getInstance().pay(payContext,
                    UUID.randomUUID().toString(),
                    itemName,
                    "钻石",
                    "1",
                    "",
                    getCallBackInfo(callBackInfo),
                    "",
                    "",
                    1,
                    (float) (amount / 100.0),
                    Integer.parseInt(ratio), new SQResultListener() {
                        @Override
                        public void onSuccess(Bundle data) {
                            Toast.makeText(payContext, "充值成功", Toast.LENGTH_LONG).show();
                            payCallback.onSuccess("充值成功");
                        }

                        @Override
                        public void onFailture(int code, String msg) {
                            Toast.makeText(payContext, "充值失败", Toast.LENGTH_LONG).show();
                            payCallback.onFail("充值失败,code:" + code + ",msg:" + msg);
                        }

                    });
        } else {
            // Out-of-range amounts, below 100 or above 100000 fen, only show a toast; payCallback
            // is not called and no order is created.
            Toast.makeText(payContext, "支付金额不能小于1元或大于1000元", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void logout(Context activity, Object customParam) {
        // Runs the same path as switchAccount, so the framework sees onLogout and then a fresh
        // login result if the switch succeeds.
        switchAccount(activity);
    }

    @Override
    public void switchAccount(Context activity) {
        // canLogin is cleared and onLogout fired before changeAccount, so the old session is
        // reported ended even if the switch fails; either outcome sets canLogin back to true.
        canLogin = false;
        loginCallback.onLogout(null);

        SQwanCore.getInstance().changeAccount(activity, new SQResultListener() {

            @Override
            public void onSuccess(Bundle data) {
                canLogin = true;
                validateChannel(data);
            }

            @Override
            public void onFailture(int code, String msg) {
                canLogin = true;
                Log.e("fastaccess", "37wan logout failed,code:" + code + ",msg:" + msg);

            }
        });

    }

    @Override
    public void exit(final Context activity, Object customParam, final ExitCallback exitCallback) {
        // Only a successful SDK logout reaches exitCallback; on failure the error is logged and
        // the callback is not invoked.
        SQwanCore.getInstance().logout(activity, new SQResultListener() {

            @Override
            public void onSuccess(Bundle data) {
                if (exitCallback != null) {
                    exitCallback.onExitSuccess("");
                }

            }

            @Override
            public void onFailture(int code, String msg) {
                Log.e("fastaccess", "37wan exit failed,code:" + code + ",msg:" + msg);


            }
        });

    }

    @Override
    public void login(final Context context, Object customParam) {
        // While an account switch is pending, the call is dropped silently with no callback.
        if (canLogin) {
            SQwanCore.getInstance().login(context, new SQResultListener() {

                @Override
                public void onSuccess(Bundle data) {
                    validateChannel(data);
                }

                @Override
                public void onFailture(int code, String msg) {
                    // Failure is reported with an empty ReturnValue and the SDK message, which is
                    // also shown to the user.
                    loginCallback.onLoginFailed(new ReturnValue<UserLoginResponse>(), msg);
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            });
        }

    }


    @Override
    public void onResume(Context context) {
        super.onResume(context);
        SQwanCore.getInstance().onResume();
        // Refreshes the SDK's context with the resumed one, as pay does with its own context.
        SQwanCore.getInstance().setContext(context);
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        SQwanCore.getInstance().onPause();
    }

    @Override
    public void onStop(Context context) {
        super.onStop(context);
        SQwanCore.getInstance().onStop();
    }

    @Override
    public void onDestroy(Context context) {
        SQwanCore.getInstance().onDestroy();
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        SQwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SQwanCore.getInstance().onNewIntent(intent);
    }

    @Override
    public void setUserExtData0(Context activity, Map<String, String> infoMap) {
        Map<String, String> infos = new HashMap<String, String>();
        infos.put("serverId", infoMap.get("ZONE_ID"));
        infos.put("serverName", infoMap.get("ZONE_NAME"));
        infos.put("roleId", infoMap.get("ROLE_ID"));
        infos.put("roleName", infoMap.get("ROLE_NAME"));
        infos.put("roleLevel", infoMap.get("ROLE_LEVEL"));
        infos.put("balance", infoMap.get("BALANCE"));
        infos.put("partyName", infoMap.get("PARTY_NAME"));
        infos.put("vipLevel", infoMap.get("VIP"));
        SQwanCore.getInstance().submitRoleInfo(infos);
        creatRoleSubmit(activity, infoMap.get("ROLE_ID"));
    }

    private void creatRoleSubmit(Context activity, String roleId) {
        SQwanCore.getInstance().creatRole(activity, roleId);
    }

}
