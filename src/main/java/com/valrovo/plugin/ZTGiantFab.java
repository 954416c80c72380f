/*
 * Adds a floating "user center" button to the game activity's window, and a tap on it opens the
 * SDK's user center. The single instance is built on the first getInstance call, using the
 * activity that IZTLibBase holds. onResume and onPause show and hide the button. destory removes
 * it from the window and clears the instance, so the next getInstance builds a new button for
 * whatever activity is current then.
 */
package com.valrovo.plugin;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galbevel.gamesdk.api.GiantSdkApi;
import com.quadania.mobileappsdk.common.IZTLibBase;

/**
 * 悬浮的用户中心按钮，加在游戏 Activity 的窗口上，点击进入用户中心
 */
public class ZTGiantFab {
	private static ZTGiantFab instance;
	private final TextView fab;

	public static ZTGiantFab getInstance() {
		if (instance == null) {
			// IZTLibBase's context must be an Activity, otherwise this cast throws.
			instance = new ZTGiantFab((Activity) IZTLibBase.getInstance().getContext());
		}
		return instance;
	}

	private ZTGiantFab(Activity activity) {
		fab = new TextView(activity);
		fab.setText("用户中心");
		fab.setTextColor(Color.WHITE);
		fab.setBackgroundColor(Color.parseColor("#ed6d4a"));
		// Padding values are raw pixels and do not scale with screen density.
		fab.setPadding(16, 16, 16, 16);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GiantSdkApi.getInstance().doUserCenter();
			}
		});
		((ViewGroup) activity.getWindow().getDecorView()).addView(fab, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
	}

	public void onResume() {
		fab.setVisibility(View.VISIBLE);
	}

	public void onPause() {
		fab.setVisibility(View.GONE);
	}

	public void destory() {
		((ViewGroup) fab.getParent()).removeView(fab);
		// Clearing the instance lets a later getInstance attach a new button to a new activity,
		// instead of returning one that is no longer on any window.
		instance = null;
	}
}
