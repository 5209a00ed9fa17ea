/*
 * Adapts channel SDKs to one ChannelInterface. It gives default no-op login, pay and lifecycle
 * hooks that concrete channel subclasses override, plus shared network and reporting services.
 * getCurrentSingleton reads channel_config.json from assets, falling back to
 * Constants.defaultJsonConfig, then sets up crash reporting, statistics and AccessHttpService, and
 * reflectively builds the configured subclass wrapped in ChannelInterfaceProxy. A successful login
 * validation stores userLoginResponse, which setUserExtData, getServerList, selectServer and
 * getCallBackInfo later read to build requests. The static buildPackageInfo, parms and
 * initConfigResponse fields are shared by every instance, and several methods show Toasts or
 * dialogs on the given context.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.open.fastaccess.proxy.HandlerThreadRunner;
import com.belrevex.sdk.common.Constants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 渠道SDK接口统一适配
 */
public abstract class AbstractChannelInterfaceImpl implements ChannelInterface
{
    /**
     * Log tag used by every Log call in this class.
     */
    public static final String TAG = "fastaccess";
    /**
     * Cached proxy returned by getCurrentSingleton; once set, the config file is not read again.
     */
    private static ChannelInterface singleton;
    /**
     * Optional settings read by getCurrentSingleton (crash report app id) and updateSdkVersion
     * (current version code); when null, the defaults are used and the update check is skipped.
     */
    protected static Map<String, String> parms;
    /**
     * Static, so each constructor call overwrites it; instance and static methods all read the
     * latest value.
     */
    protected static BuildPackageInfo buildPackageInfo;
    /**
     * Raw JSON of the last getInitConfig response whose ReturnValue reported success; failed
     * responses leave it unchanged.
     */
    protected static String initConfigResponse;
    /**
     * Created lazily in onCreate; while null, onDestroy and both exit methods do not touch any
     * activities.
     */
    private ActivityManager manager = null;
    /**
     * Set by onCreate and onResume, so it follows the foreground activity; validateSid uses it
     * when passed a null context.
     */
    protected Context currentContext;
    /**
     * Subclasses fill this, sessionId and nickName; each is URL-encoded into the login validation
     * URL, and null becomes an empty value.
     */
    protected String channelUid;
    protected String nickName;
    protected String sessionId;
    /**
     * Appended to the validation URL verbatim, with no encoding, so it must already be a
     * well-formed query fragment starting with '&'.
     */
    protected String extendInfo;
    protected String loginVaildateUrl;
    protected String gameServerId;
    /**
     * Assigned only when doValidateResponse sees a successful response; it stays null before
     * login.
     */
    protected UserLoginResponse userLoginResponse;
    protected LoginCallback loginCallback;
    protected PayCallback payCallback;
    /**
     * Set by initSuccess; nothing in this class resets it.
     */
    private boolean init = false;
    // 测试接口可用性
    private long nextRequestUseTime = -1;
    /**
     * Count of finished probe rounds that drives getSleepTime; it is incremented in finally, so
     * failed rounds also move to the longer interval.
     */
    private int testTimes = 0;

    /**
     * Returns the id stored by selectServer; it is null until a server is selected, and
     * getCallBackInfo then writes the text "null".
     */
    protected String getServerId()
    {
        return serverId;
    }

    /**
     * Stores the package info statically and, when it is non-null, starts a thread that probes the
     * access API forever. Each round sends the previous round's timing as useTime and the current
     * uid (0 before login). A success response sets nextRequestUseTime to the elapsed millis, any
     * other response sets -100, and an exception leaves the last value. The initial -1 therefore
     * means no round has finished yet.
     */
    public AbstractChannelInterfaceImpl(BuildPackageInfo buildPackageInfo)
    {
        AbstractChannelInterfaceImpl.buildPackageInfo = buildPackageInfo;
        if (buildPackageInfo != null)
        {
            // The URL ends with '&' so that the useTime and uid pairs can be appended directly.
            final String url = buildPackageInfo.getAccessOpenApiUrl() + "/test/saveClientRealRequestTime.hl?os=android&";
            Thread thread = new Thread("test Network")
            {
                @Override
                public void run()
                {
                    while (true)
                    {
                        try
                        {
                            long curTime = System.currentTimeMillis();
                            HttpService httpService = new HttpService(60000, 30000, 1);
                            Long uid = 0l;
                            if (userLoginResponse != null)
                            {
                                uid = userLoginResponse.getUid();
                            }
                            String result = AccessHttpService.doGet(httpService, url + "useTime=" + nextRequestUseTime + "&"
                                    + "uid=" + uid);
                            // Success is detected by a substring match on the raw body, so the
                            // server must write the code field exactly as "code":"SUCCESS", with
                            // no spaces.
                            if (result != null && result.contains("\"code\":\"SUCCESS\""))
                            {
                                nextRequestUseTime = System.currentTimeMillis() - curTime;
                            }
                            else
                            {
                                nextRequestUseTime = -100;
                            }
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, "test Network", e);
                        }
                        finally
                        {
                            try
                            {
                                // The sleep sits in finally so the loop waits even after an
                                // exception; an interrupt is only printed, and the loop goes on.
                                Thread.sleep(getSleepTime());
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            testTimes++;
                        }
                    }
                }
            };
            thread.start();
        }
    }
    
    

    /**
     * sdk版本号
     * 
     * @return
     */
    public String getSdkVersion()
    {
        // Fixed version string, reported the same way by every subclass that does not override it.
        return "v2.1";
    }

    /**
     * GL 线程
     * 
     * @param runner
     */
    public void setGLRunner(HandlerThreadRunner runner)
    {
    }

    /**
     * 动态扩展接口,各渠道sdk暂不实现内容
     */
    public Object executeMethod(String methodName,Object parms1,Object parms2,Object parms3,Object parms4){
		// Returns null for every method name; subclasses override this to expose calls specific to
		// their channel.
		return null;
    	
    }
    
    /**
     * 网络检测间隔：第一次2秒，第二次10秒，之后10分钟
     * 
     * @return
     */
    private int getSleepTime()
    {
        // testTimes 0 gives 2000 ms, 1 gives 10000 ms, and 2 or more gives 600000 ms. The first
        // probe runs at once, the second 2 s later, the third 10 s after that, then one every 10
        // minutes.
        if (testTimes <= 0)
        {
            return 2000;
        }
        else if (testTimes <= 1)
        {
            return 10000;
        }
        return 10 * 60 * 1000;
    }
    
    

    public void applicationDestroy(Context context)
    {
    }

    /**
     * Default no-op; channel subclasses override the init, login and pay hooks they support.
     */
    public void applicationInit(Context context, final InitCallback initCallback, final LoginCallback loginCallback, final PayCallback payCallback)
    {
    }

    public void applicationInit(Context context, InitCallback initCallback, PayCallback payCallback)
    {
    }

    public void login(Context context, Object customParam)
    {
    }

    public void logout(Context context, Object customParam)
    {
    }

    public void accountManage(Context context, Object customParam)
    {
    }

    public void switchAccount(Context context)
    {
    }

    /**
     * false tells callers that no account management entry is offered; subclasses that implement
     * accountManage should return true.
     */
    public boolean hasAccountManage()
    {
        return false;
    }

    public boolean hasCommunity()
    {
        return false;
    }

    public void community(Context context, Object customParam)
    {
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data)
    {
    }

    /**
     * Records the context and registers it with the lazily created ActivityManager. The context
     * must be an Activity, or the cast throws ClassCastException.
     */
    public void onCreate(Context context)
    {
        currentContext = context;
        if (manager == null)
        {
            manager = ActivityManager.getActivityManager(context);
        }
        manager.putActivity((Activity) context);
    }

    /**
     * Removes the activity only if onCreate has already created the manager.
     */
    public void onDestroy(Context context)
    {
        if (manager != null)
        {
            manager.removeActivity((Activity) context);
        }
    }

    /**
     * Forwards the pause to the statistics helper; onResume sends the matching resume.
     */
    public void onPause(Context context)
    {
        StatisticsUtil.onPause(context);
    }

    public void onRestart(Context context)
    {
    }

    public void onStart(Context context)
    {
    }

    public void onResume(Context context)
    {
        // Updating the context here keeps later validation and dialogs on the activity that is now
        // in front.
        currentContext = context;
        StatisticsUtil.onResume(context);
    }

    public void onStop(Context context)
    {
    }

    public void onConfigurationChanged(Context context, Configuration newConfig)
    {
    }

    public void pay(Context context, String itemName, Integer amount, String callBackInfo)
    {
    }

    public void pay(Context context, String userId, String itemName, Integer amount, String callBackInfo){       
    }

    public void pay(Context context, String userId, String itemName, Integer amount, String payId, String callBackInfo){
    }

    /**
     * Reports process kill to statistics first. Activities are closed through the manager only
     * when a callback is given, and only after onExitSuccess is called with an empty string.
     */
    public void exit(Context context, Object customParam, ExitCallback exitCallback)
    {
        StatisticsUtil.onKillProcess(context);
        if (exitCallback != null)
        {
            exitCallback.onExitSuccess("");
            if (manager != null)
            {
                manager.exit();
            }
        }
    }

    /**
     * Closes the tracked activities with no statistics call and no callback.
     */
    public void exit()
    {
        if (manager != null)
        {
            manager.exit();
        }
    }

    /**
     * Fills in missing required keys by editing the caller's map in place, posts the game info
     * from a background thread, then runs the setUserExtData0 hook at once. For example, a missing
     * ROLE_LEVEL becomes "1" with only a log warning. A ROLE_LEVEL of "12a" shows a Toast but is
     * still sent unchanged.
     */
    public void setUserExtData(final Context context, final Map<String, String> userExtData)
    {
        Log.i(TAG, "userExtData:" + JSON.toJSONString(userExtData));
        // Keys checked with no default, such as ACTION, ROLE_ID and ROLE_NAME, are set to "1" when
        // missing, and a Toast is shown.
        check(context, "ACTION", userExtData);
        check(context, "ROLE_ID", userExtData);
        check(context, "ROLE_NAME", userExtData);
        checkIsNumber(context, "ROLE_LEVEL", "1", userExtData);
        check(context, "ZONE_ID", "0", userExtData);
        check(context, "ZONE_NAME", "1区", userExtData);
        checkIsNumber(context, "BALANCE", "0", userExtData);
        checkIsNumber(context, "VIP", "1", userExtData);
        check(context, "PARTY_NAME", "无帮派", userExtData);
        check(context, "APP_VERSION", "unknow", userExtData);
        check(context, "APP_RES_VERSION", "unknow", userExtData);
        // Read after the checks, so a missing ZONE_ID shows up here as its default "0".
        gameServerId = userExtData.get("ZONE_ID");
        final String url = buildPackageInfo.getAccessOpenApiUrl() + "/login/saveGameInfo.hl?";
        Thread thread = new Thread("saveGameInfo")
        {
            @Override
            public void run()
            {
                // Any exception inside the request thread is only logged; the caller never learns
                // whether the save succeeded.
                try
                {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uid", "" + userLoginResponse.getUid());
                    params.put("productId", "" + buildPackageInfo.getProductId());
                    params.put("channelId", "" + buildPackageInfo.getChannelInfo().getId());
                    params.put("channel", buildPackageInfo.getChannelInfo().getChannel());
                    params.put("channelUid", userLoginResponse.getChannelUid());
                    params.put("accessToken", userLoginResponse.getAccessToken());
                    params.put("action", userExtData.get("ACTION"));
                    params.put("balance", userExtData.get("BALANCE"));
                    params.put("roleId", userExtData.get("ROLE_ID"));
                    params.put("roleName", userExtData.get("ROLE_NAME"));
                    params.put("roleLv", userExtData.get("ROLE_LEVEL"));
                    params.put("partyName", userExtData.get("PARTY_NAME"));
                    params.put("vip", userExtData.get("VIP"));
                    params.put("zoneId", userExtData.get("ZONE_ID"));
                    params.put("zoneName", userExtData.get("ZONE_NAME"));
                    params.put("appVersion", userExtData.get("APP_VERSION"));
                    params.put("appResVersion", userExtData.get("APP_RES_VERSION"));
                    String result = AccessHttpService.doGet(url, params, null);
                    System.out.println(result);
                }
                catch (Exception e)
                {
                    Log.e(TAG, "saveGameInfo", e);
                }

            }
        };
        thread.start();
        // Runs right after the thread starts, not after the request finishes, so subclasses must
        // not rely on the save having completed.
        setUserExtData0(context, userExtData);
    }

    /**
     * Empty hook that subclasses override to pass role data to their own channel SDK.
     */
    protected void setUserExtData0(Context context, Map<String, String> userExtData)
    {

    }

    /**
     * Applies the default first and then only warns with a Toast; a value that is not numeric is
     * still kept in the map.
     */
    private void checkIsNumber(Context context, String key, String defaultValu, Map<String, String> userExtData)
    {
        check(context, key, defaultValu, userExtData);
        String value = userExtData.get(key);
        if (!isNumeric(value))
        {
            Toast.makeText(context, "setUserExtData[" + key + "]必须为数字,当前值为:" + value, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * null or empty gives false, and the digits are scanned from the last character.
     * Character.isDigit accepts any Unicode decimal digit, while "-5" and "1.5" are rejected.
     */
    public boolean isNumeric(String str)
    {
        if (Strings.isNullOrEmpty(str))
        {
            return false;
        }
        for (int i = str.length(); --i >= 0;)
        {
            if (!Character.isDigit(str.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    private void check(Context context, String key, Map<String, String> userExtData)
    {
        check(context, key, null, userExtData);
    }

    /**
     * Only a null value counts as missing, so an empty string passes. With no default the key gets
     * "1" plus a Toast; with a default the key gets that value plus a log warning.
     */
    private void check(Context context, String key, String defaultValue, Map<String, String> userExtData)
    {
        if (userExtData.get(key) == null)
        {
            String msg = "setUserExtData[" + key + "]不能为空";
            if (defaultValue == null)
            {
                userExtData.put(key, "1");
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
            else
            {
                Log.w(TAG, msg);
                userExtData.put(key, defaultValue);
            }
        }
    }

    /**
     * Blocking form that runs the GET on the calling thread and parses the body with no callback.
     * Any exception, including a network failure, is turned into a SYSTEM_ERROR ReturnValue
     * instead of being thrown.
     */
    @Deprecated
    protected ReturnValue<UserLoginResponse> validateSid(Context context)
    {
        ReturnValue<UserLoginResponse> returnValue = null;
        try
        {
            if (context == null)
            {
                context = getCurrentContext();
            }
            // getLoginValidateUrl must already contain a query, since the parameters start with
            // '&'. For example, a channelUid of "a b" is sent as "a+b".
            String requestUrl = buildPackageInfo.getLoginValidateUrl() + String.format("&channelUid=%s&sessionId=%s&nickName=%s", getChannelUid(), getSessionId(), getNickName())
                    + getExtendInfo();
            Log.i(TAG, "validateSid请求url:" + requestUrl);
            String result = AccessHttpService.doGet(requestUrl);
            returnValue = doValidateResponse(context, result, null);

        }
        catch (Exception e)
        {
            Log.i(TAG, "validateSid失败", e);
            returnValue = new ReturnValue<UserLoginResponse>();
            returnValue.setCode("SYSTEM_ERROR");
            returnValue.setGroup("SYSTEM_ERROR");
            returnValue.setDesc(e.getMessage());
        }
        return returnValue;
    }

    /**
     * Asynchronous form run through HttpTask with one retry. The context, or currentContext when
     * it is null, must be an Activity for the cast, and the outcome reaches iResponse through
     * doValidateResponse.
     */
    protected void validateSid(final Context context, final IResponse iResponse)
    {
        Context temp = context;
        if (temp == null)
        {
            temp = getCurrentContext();
        }
        final Context finalContext = temp;
        String requestUrl = buildPackageInfo.getLoginValidateUrl() + String.format("&channelUid=%s&sessionId=%s&nickName=%s", getChannelUid(), getSessionId(), getNickName())
                + getExtendInfo();
        Log.i(TAG, "validateSid请求url:" + requestUrl);
        new HttpTask((Activity) finalContext, new AsyncHttpResponse()
        {
            @Override
            public void getMsg(int status, String result)
            {
                Log.d(TAG, "validateSid响应status=" + status);
                // The status is not checked; whatever body arrives goes to the parser, so a failed
                // request ends in the error branch there.
                doValidateResponse(finalContext, result, iResponse);
            }
        }).setUrl(requestUrl).setRetiesTimes(1).execute();

    }

    /**
     * Parses the body twice: once into ReturnValue for its code, and again to pull "value" as a
     * UserLoginResponse, since the first parse does not type the generic value. On success it
     * stores the login and runs the third-party setup before the callback. A USER_VALIDATE_FAILED
     * code, in any case, also shows a Toast.
     */
    private ReturnValue<UserLoginResponse> doValidateResponse(Context context, String result, IResponse iResponse)
    {
        ReturnValue<UserLoginResponse> returnValue = null;
        try
        {
            Log.i(TAG, "validateSid响应:" + result);
            returnValue = JSON.parseObject(result, ReturnValue.class);
            if (returnValue.isSuccess())
            {
                UserLoginResponse userLoginResponse = JSON.parseObject(result).getObject("value", UserLoginResponse.class);
                this.userLoginResponse = userLoginResponse;
                returnValue.setValue(userLoginResponse);
                // Runs before the callback so that the crash report user id and push registration
                // exist before the game reacts to the login.
                process3thPart(context);
            }
            String channel = buildPackageInfo.getChannelInfo().getChannel();
            if ("USER_VALIDATE_FAILED".equalsIgnoreCase(returnValue.getCode()))
            {
                Toast.makeText(context, channel + "渠道验失败，请稍候再试!", Toast.LENGTH_SHORT).show();
            }
            if (iResponse != null)
            {
                iResponse.callback(returnValue);
            }
        }
        catch (Exception e)
        {
            // A parse failure or a missing field lands here, and iResponse receives a SYSTEM_ERROR
            // value that carries the exception message.
            Log.i(TAG, "validateSid失败", e);
            returnValue = new ReturnValue<UserLoginResponse>();
            returnValue.setCode("SYSTEM_ERROR");
            returnValue.setGroup("SYSTEM_ERROR");
            returnValue.setDesc(e.getMessage());
            if (iResponse != null)
            {
                iResponse.callback(returnValue);
            }
        }
        return returnValue;
    }

    /**
     * Sets the crash report user id to the uid and registers push with the uid and product id. If
     * a push token is available, it is reported together with the login identity from a background
     * thread; a null token skips that request.
     */
    private void process3thPart(Context context)
    {
        BuglyUtil.setUserId("" + userLoginResponse.getUid());
        PushUtil.registerPush(context, "" + userLoginResponse.getUid(), "" + buildPackageInfo.getProductId());
        final String token = PushUtil.getToken(context);
        if (token != null)
        {
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("productId", "" + buildPackageInfo.getProductId());
            params.put("accessToken", userLoginResponse.getAccessToken());
            params.put("uid", "" + userLoginResponse.getUid());
            params.put("channelUid", userLoginResponse.getChannelUid());
            params.put("channel", userLoginResponse.getChannel());
            params.put("token", token);

            new Thread()
            {
                @Override
                public void run()
                {
                    String result = AccessHttpService.doGet(buildPackageInfo.getAccessOpenApiUrl() + "/test/xgPushSetTag.hl", params, null);
                    Log.i(TAG, "xgPushSetTag响应:" + result);
                }
            }.start();
        }
    }

    /**
     * Returns an empty string for null, otherwise the UTF-8 form-encoded value; getSessionId
     * follows the same rule.
     */
    private String getChannelUid()
    {
        return channelUid == null ? "" : encode(channelUid);
    }

    private String getExtendInfo()
    {
        return extendInfo == null ? "" : extendInfo;
    }

    private String getNickName()
    {
        // Same encoding as encode, written out inline; a null nickname gives an empty string.
        String encodedNickName = "";
        if (nickName == null)
        {
            encodedNickName = "";
        }
        else
        {
            try
            {
                encodedNickName = URLEncoder.encode(nickName, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                encodedNickName = URLEncoder.encode(nickName);
            }
        }
        return encodedNickName;
    }

    private String getSessionId()
    {
        return sessionId == null ? "" : encode(sessionId);
    }

    /**
     * Uses UTF-8 form encoding and falls back to the platform-default overload only if UTF-8 is
     * reported as unsupported.
     */
    private static String encode(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            return URLEncoder.encode(value);
        }
    }

    /**
     * 获取ChannelInterface
     * 
     * @return ChannelInterface
     */
    public synchronized static ChannelInterface getCurrentSingleton(Context context)
    {
        // The method is synchronized, so only the first caller runs the setup. If parsing or setup
        // throws, singleton stays null and the next call tries again.
        if (singleton != null)
        {
            return singleton;
        }
        String jsonStr = null;
        try
        {

            InputStream is = context.getAssets().open("channel_config.json");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuilder sb = new StringBuilder();
            String temp = null;
            // Lines are joined without separators, which is harmless for JSON layout but removes
            // any line breaks the file contains.
            while ((temp = bufferedReader.readLine()) != null)
            {
                sb.append(temp);
            }
            bufferedReader.close();
            jsonStr = sb.toString();
        }
        catch (Exception e)
        {
            // Any failure while opening or reading the asset silently switches to the built-in
            // configuration.
            jsonStr = Constants.defaultJsonConfig;
        }

        try
        {
            BuildPackageInfo buildPackageInfo = JSON.parseObject(jsonStr, BuildPackageInfo.class);
            String crashReportAppID = "YOUR_BUGLY_APP_ID";
            // A non-empty CRASH_REPORT_APP_ID in parms replaces the built-in crash report app id.
            if (parms != null)
            {
                String appId = parms.get(FastSdk.CRASH_REPORT_APP_ID);
                if (appId != null && appId.length() > 0)
                {
                    crashReportAppID = appId;
                }
            }
            // The crash report tag is the channel and product id joined by '_'. For example,
            // channel "abc" and product 5 give "abc_5".
            BuglyUtil.initCrashReport(context, buildPackageInfo.getChannelInfo().getChannel() + "_" + buildPackageInfo.getProductId(),
                    crashReportAppID);
            StatisticsUtil.setAppKey(buildPackageInfo.getStatisticParas());
            StatisticsUtil.setChannel(buildPackageInfo.getChannelInfo().getChannel());
            StatisticsUtil.onCreate(context);
            AccessHttpService.init(context, buildPackageInfo, 20 * 1000, 12 * 1000, 3);
            // The overload builds the subclass, whose constructor again sets the static
            // buildPackageInfo and starts the probe thread.
            singleton = getCurrentSingleton(buildPackageInfo, context);
            return singleton;
        }
        catch (Exception e)
        {
            Log.e(TAG, "初始化hoolai sdk失败,读取或者解析channel_config.json出错", e);
            throw new RuntimeException("getCurrentSingleton failed", e);
        }
    }

    private static ChannelInterface getCurrentSingleton(BuildPackageInfo buildPackageInfo, Context context) throws Exception
    {
        // The configured class needs a public constructor taking BuildPackageInfo and must extend
        // this class, or the cast below fails. Callers get the proxy, not the raw instance.
        Class<?> channelInterfaceImplClass = Class.forName(buildPackageInfo.getChannelInterfaceImplClassName());
        Constructor<?> constructor = channelInterfaceImplClass.getConstructor(BuildPackageInfo.class);
        ChannelInterface channelInterface = (ChannelInterface) constructor.newInstance(buildPackageInfo);
        logChanelInfo(buildPackageInfo);
        Log.i(TAG, "初始化hoolai sdk,读取channel_config.json成功");
        return new ChannelInterfaceProxy((AbstractChannelInterfaceImpl) channelInterface);
    }

    /**
     * Asks the server for the init config and may show an upgrade dialog.
     * onInitSuccess(initResult) resumes startup on every path except a forced update. It always
     * returns true; with parms or a version code missing, the callback runs synchronously, and
     * otherwise later. buildPackageInfo must already be set, and context must be an Activity.
     */
    public static boolean updateSdkVersion(final Context context, final InitCallback initCallback, final String initResult)
    {
        if (parms == null)
        {
            initCallback.onInitSuccess(initResult);
            return true;
        }
        try
        {
            final String currentVersionCode = parms.get(FastSdk.CURRENT_VERSION_CODE);
            if (Strings.isNullOrEmpty(currentVersionCode))
            {
                initCallback.onInitSuccess(initResult);
                return true;
            }
            String url = buildPackageInfo.getAccessOpenApiUrl() + "/login/getInitConfig.hl?channelId=" + buildPackageInfo.getChannelInfo().getId();
            url += "&sdkVersionCode=" + currentVersionCode;
            new HttpTask((Activity) context, new AsyncHttpResponse()
            {
                @Override
                public void getMsg(int status, final String res)
                {
                    try
                    {
                        Log.d(TAG, "updateSdkVersion,response=" + res);
                        // HttpTask reports success as status 1; any other status skips the update
                        // check and continues init.
                        if (status != 1)
                        {
                            initCallback.onInitSuccess(initResult);
                            return;
                        }
                        ReturnValue returnValue = JSON.parseObject(res, ReturnValue.class);
                        if (!returnValue.isSuccess())
                        {
                            initCallback.onInitSuccess(initResult);
                            return;
                        }
                        initConfigResponse = res;
                        // "value" is read as a string and parsed again, so this works whether the
                        // server nests it as an object or as a JSON string.
                        JSONObject dynamicConfig = JSON.parseObject(JSON.parseObject(res).getString("value"));
                        final String update_version = dynamicConfig.getString("updateVersion");
                        final Integer update_type = dynamicConfig.getInteger("updateType");
                        final String update_url = dynamicConfig.getString("updateUrl");
                        final String updateMsg = dynamicConfig.getString("updateMsg");

                        if (update_type == null || Strings.isNullOrEmpty(update_version) || Strings.isNullOrEmpty(update_url))
                        {
                            initCallback.onInitSuccess(initResult);
                            return;
                        }
                        // Type 2 is an optional update and type 3 a forced one; any other type,
                        // such as 1, just continues init.
                        if (update_type != 2 && update_type != 3)
                        {
                            initCallback.onInitSuccess(initResult);
                            return;
                        }
                        // The dialog is not cancelable, so the back key cannot close it. Type 2
                        // adds a "later" button that continues init, and type 3 offers only the
                        // update button.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("将版本" + currentVersionCode + "升级到" + update_version + "\n" + updateMsg);
                        if (update_type == 2)
                        {
                            builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which)
                                {
                                    initCallback.onInitSuccess(initResult);
                                }
                            });
                        }
                        builder.setPositiveButton("更新", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which)
                            {
                                Intent intent = new Intent();
                                // 设置intent的Action属性
                                intent.setAction("com.belrevex.open.fastaccess.UpdateService");
                                // Limiting the intent to this package makes the update service
                                // resolve only inside the host app.
                                intent.setPackage(context.getPackageName());
								// Context.startService() 启动service
                                intent.putExtra("downloadUrl", update_url);
                                intent.putExtra("download_app_name", buildPackageInfo.getChannelInfo().getChannelName());
                                context.startService(intent);
                                // For an optional update, init continues right after the download
                                // service starts.
                                if (update_type == 2)
                                {
                                    initCallback.onInitSuccess(initResult);
                                }
                                else
                                {
                                    try
                                    {
                                        // mShowing is looked up on the dialog's superclass; if the
                                        // lookup fails, the exception is printed, and the toast
                                        // below still shows.
                                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                        field.setAccessible(true);
                                        // 将mShowing变量设为false，使对话框点击按钮后不被关闭
                                        field.set(dialog, false);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                    Toast.makeText(context, "正在更新中，请稍后...", Toast.LENGTH_LONG).show();
                                }

                            }
                        }).setCancelable(false).show();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        initCallback.onInitSuccess(initResult);
                    }
                }
            }).setUrl(url).execute();
        }
        catch (Exception e)
        {
            Log.e(TAG, "updateSdkVersion ", e);
            initCallback.onInitSuccess(initResult);
        }
        return true;
    }

    private static void logChanelInfo(BuildPackageInfo buildPackageInfo)
    {
        // Logs the package and channel identity. The channel's extendInfo must parse as JSON, and
        // a null parse result is skipped.
        ChannelInfo channelInfo = buildPackageInfo.getChannelInfo();
        Log.i(TAG, "BuildPackageInfo buildPakcgeId:" + buildPackageInfo.getBuildPackageId());
        Log.i(TAG, "BuildPackageInfo channelId:" + channelInfo.getId());
        Log.i(TAG, "BuildPackageInfo channel:" + channelInfo.getChannel());
        Log.i(TAG, "BuildPackageInfo productId:" + channelInfo.getProductId());
        Log.i(TAG, "BuildPackageInfo package:" + channelInfo.getPackageName());
        Log.i(TAG, "BuildPackageInfo name:" + channelInfo.getChannelName());
        Log.i(TAG, "BuildPackageInfo developerUid:" + buildPackageInfo.getDeveloperUid());
        Log.i(TAG, "BuildPackageInfo version:" + buildPackageInfo.getVersion());
        JSONObject jsonObject = JSON.parseObject(channelInfo.getExtendInfo());
        if (jsonObject != null)
        {
            Set<String> keySet = jsonObject.keySet();
            for (String key : keySet)
            {
                String value = jsonObject.getString(key);
                Log.i(TAG, "BuildPackageInfo " + key + ":" + value);
            }
        }
    }

    /**
     * Reads the shared static package info, so every instance reports the same channel.
     */
    public ChannelInfo getChannelInfo()
    {
        return buildPackageInfo.getChannelInfo();
    }

    public boolean isInit()
    {
        return init;
    }

    /**
     * Subclasses call this once their channel SDK reports successful init; isInit then returns
     * true.
     */
    public void initSuccess()
    {
        init = true;
    }

    /**
     * final so that subclasses cannot replace how the current activity is reported.
     */
    public final Context getCurrentContext()
    {
        return currentContext;
    }

    public void onNewIntent(Intent intent)
    {
    }
    
    /**
     * Ids from the last successful getServerList, which selectServer accepts. It is refilled on
     * each success; a failed call keeps the previous set.
     */
    private Set<String> serverIds = new HashSet<String>();
    private String serverId;
    @Override
    public ServerInfos getServerList(final Context context,final String version)
    {
        ServerInfos serverInfos = null;
        // ####以下代码需要修改为异步、网络请求时最好加上loading，否则会一直等待到超时#######
        //1必须调用validateSid成功的回调 channelUid sessionId serverId-1
        Map<String, String> params = new HashMap<String, String>();
        params.put("accessToken", userLoginResponse.getAccessToken());
        params.put("uid", "" + userLoginResponse.getUid());
        params.put("channelUid", userLoginResponse.getChannelUid());
        params.put("channel", userLoginResponse.getChannel());
        params.put("productId", "" + buildPackageInfo.getProductId());
        params.put("version", version);
        String result = AccessHttpService.doGet(buildPackageInfo.getAccessOpenApiUrl() + "/server/getServerList.hl", params, null);
        // ####以上代码需要修改为异步、网络请求时最好加上loading，否则会一直等待到超时#######
        Log.d(TAG,"ServerList: "+result);
        ReturnValue<Map<String, List<JSONObject>>> returnValue = JSON.parseObject(result,ReturnValue.class);
        // A null parse result, from an empty or missing body, is treated as a timeout.
        if (returnValue == null)
        {
            Toast.makeText(context, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
        }
        else if (returnValue.isSuccess())
        {
            // The value map is read with its two keys; ServerInfos combines the user's servers
            // with the full list.
            Map<String, List<JSONObject>> serversListMap = JSON.parseObject(result).getObject("value", Map.class);
            serverInfos = new ServerInfos(serversListMap.get("userServerList"),serversListMap.get("serverList"));
            serverIds.clear();
            for(ServerInfo serverInfo: serverInfos.getServerList())
            {
                serverIds.add(serverInfo.getServerId());
            }
        }
        else
        {
            Toast.makeText(context, returnValue.getDesc(), Toast.LENGTH_LONG).show();
        }
        return serverInfos;
    }

    @Override
    public boolean selectServer(final Context context,final String serverId)
    {
        // Ids not in the last fetched list are rejected with a Toast, so getServerList must have
        // succeeded first.
        if(!serverIds.contains(serverId))
        {
            Toast.makeText(context, "服务器ID不对，请先获取服务器列表！", Toast.LENGTH_LONG).show();
            return false;
        }
        // Stored before the request is sent, so getCallBackInfo uses the new id even if the server
        // call later fails.
        this.serverId = serverId;
        // Fire-and-forget: the method returns true without waiting for or checking the server's
        // reply.
        Thread selectThread = new Thread()
        {
            @Override
            public void run()
            {
                //1必须调用validateSid成功的回调 channelUid sessionId serverId-1
                Map<String, String> params = new HashMap<String, String>();
                params.put("accessToken", userLoginResponse.getAccessToken());
                params.put("uid", "" + userLoginResponse.getUid());
                params.put("channelUid", userLoginResponse.getChannelUid());
                params.put("channel", userLoginResponse.getChannel());
                params.put("productId", "" + buildPackageInfo.getProductId());
                params.put("serverId", serverId);
                AccessHttpService.doGet(buildPackageInfo.getAccessOpenApiUrl() + "/server/selectServer.hl", params, null);
            }
        };
        selectThread.start();
        return true;
    }

    /**
     * Each overload passes null for the parts it leaves out; getCallBackInfo then writes null as
     * the text "null".
     */
    protected String getCallBackInfo(String callBackInfo)
    {
        return getCallBackInfo(null, null, callBackInfo);
    }

    protected String getCallBackInfo(String notLoginUid, String callBackInfo)
    {
        return getCallBackInfo(notLoginUid, null, callBackInfo);
    }

    protected String getCallBackInfo(Boolean test, String callBackInfo)
    {
        return getCallBackInfo(null, test, callBackInfo);
    }
    /**
     * Builds a '|' separated string: uid, channel id, notLoginUid, serverId, test, gameServerId,
     * two empty fields, then callBackInfo. For example, uid 42, channel id 7, no notLoginUid,
     * server "s1", test true, zone "3" and "abc" give "42|7|null|s1|true|3|||abc". Before login
     * the uid is 0.
     */
    public String getCallBackInfo(String notLoginUid, Boolean test, String callBackInfo)
    {
        Long uid = 0l;
        if (userLoginResponse != null)
        {
            uid = userLoginResponse.getUid();
        }
        return uid + "|" + buildPackageInfo.getChannelInfo().getId() + "|" + notLoginUid
                + "|" + getServerId() + "|" + test + "|" + gameServerId
                + "|" + "|" + "|" + callBackInfo;
    }
	/**
	 * Default balance of 0 for channels that do not report one.
	 */
	@Override
	public int getBalance() {
		return 0;
	}
}
