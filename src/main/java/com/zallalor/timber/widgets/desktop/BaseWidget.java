/*
 * Refreshes home-screen music widgets from playback broadcasts. onReceive handles actions starting
 * with "com.bee.music.": it copies the playing flag and song id into static fields and redraws
 * every widget of the concrete subclass. Other actions go through AppWidgetProvider's normal
 * dispatch, whose update also reaches onUpdate with the stored song. onUpdate builds RemoteViews
 * from the subclass layout, lets updateViews fill them and pushes them; any exception is logged
 * and the widgets keep their previous views.
 */
package com.zallalor.timber.widgets.desktop;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.zallalor.timber.MusicService;

public abstract class BaseWidget extends AppWidgetProvider {

    abstract void updateViews(Context context,RemoteViews views,ComponentName cn,long songId);
    abstract int getLayoutId();
    // Static, as each broadcast reaches a new receiver: an ordinary update keeps the last song.
    protected static long songId=-1;
    protected static boolean isPlaying=false;

    protected void log(String str){
        Log.d("BaseWidget", str);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        log("onReceive:" + action);
        if (action == null || !action.startsWith("com.bee.music.")) {
            super.onReceive(context, intent);
            return;
        }
        isPlaying=intent.getBooleanExtra("playing",false);
        // Missing extras give songId -1 and isPlaying false.
        songId=intent.getLongExtra("id",-1);
        log("onReceive------>isPlaying:"+isPlaying+"    songId:"+songId);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // getClass() makes each subclass refresh only its own widget instances.
        ComponentName cn = new ComponentName(context.getPackageName(), getClass().getName());
        onUpdate(context,appWidgetManager,appWidgetManager.getAppWidgetIds(cn));

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Points at MusicService and is passed on so the subclass can target button intents there.
        ComponentName cn = new ComponentName(context, MusicService.class);
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());
        try {
            updateViews(context, views, cn,songId);
            appWidgetManager.updateAppWidget(appWidgetIds, views);
        } catch (Exception e) {
            log(e.toString());
        }
    }
}
