/*
 * Test-channel payment screen that shows the order string from the launching intent one field per
 * line. On a tap it sends a GET to the channel's notify URL with that string as the query. It then
 * toasts the reply, or a timeout message if nothing came back, and finishes in both cases.
 */
package com.belrevex.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;

/**
 * fastaccess测试渠道的支付通知界面：把订单发到渠道的支付通知地址，显示服务器的答复
 */
public class FastAccessNotifyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data extra is required. It is an already-built query string, for example one
        // containing amount=600.
        final String data = getIntent().getStringExtra("data");

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView orderView = new TextView(this);
        // Splitting on '&' shows a=1&b=2 as two lines, a=1 and b=2; values are still shown
        // encoded.
        orderView.setText("订单信息：\n" + data.replace("&", "\n"));
        content.addView(orderView, layoutParams);

        Button notifyBT = new Button(this);
        notifyBT.setText("发送支付通知");
        notifyBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notify URL is read from the channel singleton at click time, and data is
                // appended after '?', so that URL must not already carry a query.
                String url = FASTACCESSChannelInterfaceImpl.instance.getBuildPackageInfo().getNotifyUrl() + "?" + data;
                new HttpTask(FastAccessNotifyActivity.this, new AsyncHttpResponse() {
                    @Override
                    public void getMsg(int status, String msg) {
                        Toast.makeText(FastAccessNotifyActivity.this, status == 1 ? msg : "请求超时，请稍后再试！", Toast.LENGTH_LONG).show();
                        // The screen finishes on both outcomes, so a failed notify can only be
                        // retried by opening the screen again.
                        finish();
                    }
                }).setUrl(url).execute();
            }
        });
        content.addView(notifyBT, layoutParams);

        setContentView(content);
    }
}
