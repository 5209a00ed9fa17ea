/*
 * Test-channel login screen built in code. It pre-fills the last saved passport, and on a tap
 * sends the passport, password and product id as a single-attempt GET to the URL from the
 * launching intent. When a reply arrives, the raw body and the entered passport go back through
 * setResult and the screen finishes. A failed request only shows a toast and keeps the screen
 * open. The caller's onActivityResult parses the body, as FastAccessChannelTest does.
 */
package com.belrevex.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * fastaccess测试渠道的登录界面：账号不存在时由服务器注册
 */
public class FastAccessLoginActivity extends Activity {

    private EditText passportET;
    private EditText passwordET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences come from the channel singleton, so FASTACCESSChannelInterfaceImpl.instance
        // must be ready before this activity starts.
        SharedPreferences sp = FASTACCESSChannelInterfaceImpl.instance.getSharedPreferences();

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        passportET = new EditText(this);
        passportET.setHint("账号");
        // Only the passport is restored; the password field always starts empty.
        passportET.setText(sp.getString(FASTACCESSChannelInterfaceImpl.SP_LOGIN_UN_KEY, ""));
        content.addView(passportET, layoutParams);

        passwordET = new EditText(this);
        passwordET.setHint("密码");
        passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        content.addView(passwordET, layoutParams);

        Button loginBT = new Button(this);
        loginBT.setText("登录");
        loginBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        content.addView(loginBT, layoutParams);

        setContentView(content);
    }

    private void login() {
        final String passport = passportET.getText().toString();
        final String password = passwordET.getText().toString();
        // Both user inputs are URL-encoded, so a passport of "a b" becomes a+b. productId is
        // appended as given, and a missing extra appends the text null.
        String url = getIntent().getStringExtra("url") + "?passport=" + encode(passport) + "&password=" + encode(password) + "&productId="
                + getIntent().getStringExtra("productId");
        // One attempt is made instead of HttpTask's default of three, and no loading dialog is
        // shown.
        new HttpTask(this, new AsyncHttpResponse() {
            @Override
            public void getMsg(int status, String msg) {
                // Any status other than 1 means no body arrived at all. A server rejection such as
                // a wrong password still arrives with status 1, and the caller judges it.
                if (status != 1) {
                    Toast.makeText(FastAccessLoginActivity.this, "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
                    return;
                }
                Intent data = new Intent();
                // value carries the raw reply. passport is returned exactly as typed, so the
                // caller can save it.
                data.putExtra("value", msg);
                data.putExtra("passport", passport);
                setResult(RESULT_OK, data);
                finish();
            }
        }).setUrl(url).setRetiesTimes(1).execute();
    }

    private String encode(String value) {
        try {
            // UTF-8 is always supported, so this fallback is not expected to run.
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
