// Stand-in for Google AdMob (video controller): ads never fill.
package com.google.android.gms.ads;

public class VideoController {

    public static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    /** Has video content: never. */
    public boolean hasVideoContent() {
        return false;
    }
}
