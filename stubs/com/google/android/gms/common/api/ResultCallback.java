// Stand-in for Google Play services' result callback, as the Tag Manager stand-in uses it.
package com.google.android.gms.common.api;

public interface h<R> {

    void a(R result);
}
