/*
 * Applies a theme colour to the window chrome, using appthemeengine settings looked up by a theme
 * key. On Lollipop and up, applyThemeColors colours the status bar, the navigation bar and the
 * recents task entry. On Marshmallow and up it sets the status bar icon style. When the status bar
 * is coloured, the activity's root DrawerLayout paints that colour, and the window bar itself is
 * made transparent. Every step runs inside one try block, so a failure part way leaves the earlier
 * steps applied.
 */
package com.zallalor.timber.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Utility methods for theming.
 */
public class ThemeUtils {

	public static int darkenColor(@ColorInt int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// For example, pure red has V=1.0 and becomes a red with V=0.9. HSVToColor returns a fully
		// opaque colour, so any alpha in the input is lost.
		hsv[2] *= 0.9f; // value component
		color = Color.HSVToColor(hsv);
		return color;
	}

	public static void applyThemeColors(Activity activity, String key, @ColorInt int color) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				final Window window = activity.getWindow();
				// On Lollipop and up this status bar colour is replaced further down by
				// transparent or black, and the darkened colour then reaches the screen through
				// the DrawerLayout.
				if (com.afollestad.appthemeengine.Config.coloredStatusBar(activity, key)) window.setStatusBarColor(darkenColor(color));
				else window.setStatusBarColor(Color.BLACK);

				if (com.afollestad.appthemeengine.Config.coloredNavigationBar(activity, key)) window.setNavigationBarColor(color);
				else window.setNavigationBarColor(Color.BLACK);

				setTaskColor(activity, key, color);
			}
			boolean isLightStatusBar = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				final View view = activity.getWindow().getDecorView();
				// Mode 1 always gives dark icons, and mode 2 gives them only when the colour is
				// light. Any other mode leaves isLightStatusBar false.
				switch (com.afollestad.appthemeengine.Config.lightStatusBarMode(activity, key)) {
					case 1:
						isLightStatusBar = true;
						break;
					case 2:
						isLightStatusBar = com.afollestad.appthemeengine.util.ColorUtil.isColorLight(color);
						break;
				}
				// Only the light-status-bar bit changes, and the other system UI flags already on
				// the decor view are kept.
				int oldFlags = view.getSystemUiVisibility();
				if (isLightStatusBar)
					oldFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				else
					oldFlags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				view.setSystemUiVisibility(oldFlags);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// the drawer layout paints the status bar background itself
				int statusBarColor =  com.afollestad.appthemeengine.Config.coloredStatusBar(activity, key) ? Color.TRANSPARENT : Color.BLACK;
				activity.getWindow().setStatusBarColor(statusBarColor);
			}
			if(com.afollestad.appthemeengine.Config.coloredStatusBar(activity, key)) {
				ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
				// The first child of the content view must be a DrawerLayout. Otherwise the cast
				// throws, and the exception is caught and printed below.
				DrawerLayout root = (DrawerLayout) content.getChildAt(0);
				root.setStatusBarBackgroundColor(darkenColor(color));
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void tintButton(FloatingActionButton view, @ColorInt int color) {
		// A single empty state set matches every state, so the button shows this colour whether it
		// is pressed, focused or disabled.
		view.setBackgroundTintList(new ColorStateList(
				new int[][]{new int[0]},
				new int[]{color}
		));
	}


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static void setTaskColor(Activity activity, String key, @ColorInt int primary) {
		try {
			ActivityManager.TaskDescription taskDescription;
				// The title must be a String and the app icon a BitmapDrawable. If either cast
				// throws, the exception is ignored and the task description is left unchanged.
				taskDescription = new ActivityManager.TaskDescription(
						(String) activity.getTitle(),
						((BitmapDrawable) activity.getApplicationInfo()
								.loadIcon(activity.getPackageManager())).getBitmap(),
						primary
				);

			activity.setTaskDescription(taskDescription);
		} catch (Exception ignored) {
		}
	}


}
