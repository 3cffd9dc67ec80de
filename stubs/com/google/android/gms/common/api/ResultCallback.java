// Stand-in for Google Play services' result callback, as the Tag Manager stand-in uses it.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}
