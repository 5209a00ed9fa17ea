/*
 * Progress dialog with a fixed waiting message. It cannot be cancelled by the user, so it stays up
 * until code dismisses it.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 异步请求时显示的加载框
 */
public class Loadding extends ProgressDialog {
	public Loadding(Context context) {
		super(context);
		setMessage("加载中，请稍候...");
		setCancelable(false);
	}
}
