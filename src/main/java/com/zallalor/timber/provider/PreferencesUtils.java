/*
 * Reads and writes single boolean or string preferences by calling a content provider through
 * ContentResolver.call. Each call packs the key, plus either a default or a new value, into a
 * Bundle and names the operation with a method string such as get_boolean or put_string.
 */
package com.zallalor.timber.provider;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.zallalor.timber.R;

public class PreferencesUtils {
	private static final Uri sUri = Uri.parse("content://bee.music.player.multisp");

	public static boolean getBoolean(Context ctx, String key, boolean defValue) {
		Bundle args = new Bundle();
		args.putString("key", key);
		args.putBoolean("default_value", defValue);
		// The default travels with the request so the provider can answer with it when the key is
		// missing. The result is read from the reply under value.
		Bundle reply = ctx.getContentResolver().call(getUri(ctx), "get_boolean", null, args);
		return reply.getBoolean("value");
	}

	public static String getString(Context ctx, String key, String defValue) {
		Bundle args = new Bundle();
		args.putString("key", key);
		args.putString("default_value", defValue);
		Bundle reply = ctx.getContentResolver().call(getUri(ctx), "get_string", null, args);
		return reply.getString("value");
	}

	private static Uri getUri(Context ctx) {
		// The authority comes from the authorities_multisp string resource, so the target provider
		// is chosen by that resource rather than written into this code.
		return Uri.parse("content://" + ctx.getResources().getString(R.string.authorities_multisp));
	}

	public static void putBoolean(Context ctx, String key, boolean value) {
		Bundle args = new Bundle();
		args.putString("key", key);
		args.putBoolean("value", value);
		ctx.getContentResolver().call(getUri(ctx), "put_boolean", null, args);
	}
	
	public static void putString(Context ctx, String key, String value) {
		Bundle args = new Bundle();
		args.putString("key", key);
		args.putString("value", value);
		ctx.getContentResolver().call(getUri(ctx), "put_string", null, args);
	}
}
