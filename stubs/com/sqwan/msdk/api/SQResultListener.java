package com.sqwan.msdk.api;

import android.os.Bundle;

/**
 * Stand-in for the 37wan channel SDK's result listener (the SDK can't be had here).
 */
public interface SQResultListener {
	void onSuccess(Bundle data);

	void onFailture(int code, String msg);
}
