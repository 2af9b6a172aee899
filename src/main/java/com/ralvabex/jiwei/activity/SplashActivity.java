package com.ralvabex.jiwei.activity;

import android.os.Bundle;
import android.os.Handler;

import com.ralvabex.jiwei.R;
import com.ralvabex.jiwei.common.base.BaseActivity;
import com.ralvabex.jiwei.controller.AppUpdateManager;

public class SplashActivity extends BaseActivity {

	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
		hideTitleBar();
		// Runs before the delayed switch so update preferences are ready when the main screen
		// starts.
		AppUpdateManager.getInstance().initPreferences();
		// After 3000 ms the main screen opens and the splash finishes, so back does not return
		// here; the delayed task is dropped if the user leaves earlier.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(MainActivity.createIntent(context));
				finish();
			}
		}, 3000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

}
