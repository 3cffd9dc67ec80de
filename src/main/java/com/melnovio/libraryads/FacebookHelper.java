package com.melnovio.libraryads;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds Facebook ad placement ids for the whole process, filled by preload from the same config
 * map AdManager passes to AdmobHelper. preload runs on AdManager's background thread and only
 * copies values whose keys are present.
 */
public class FacebookHelper
{

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static FacebookHelper getInstance()
    {
        if (instance == null)
        {
            synchronized (FacebookHelper.class)
            {
                if (instance == null)
                {
                    instance = new FacebookHelper();
                }
            }
        }
        return instance;
    }


    private static FacebookHelper instance;

    private FacebookHelper()
    {
    }

    private String nativePlacementId;
    private String interstitialPlacementId;
    private final List<WeakReference<ViewGroup>> viewRefs = new ArrayList<>();

    private boolean nativeReady = false;
    private boolean interstitialReady = false;

    /**
     * A null map or missing key leaves the earlier id unchanged.
     */
    public void preload(final Context context, final Map<String, String> myConfig)
    {
        Log.d("FacebookHelper", "preload start");
        if(myConfig!=null && myConfig.containsKey("facebook_pid_native"))
        {
            nativePlacementId = myConfig.get("facebook_pid_native");
        }
        if(myConfig!=null && myConfig.containsKey("facebook_pid_interstitial"))
        {
            interstitialPlacementId  = myConfig.get("facebook_pid_interstitial");
        }
    }
}
