// Stand-in for the DU ad SDK (native ad listener): ads never fill.
package com.duapps.ad;

public interface c_2 {

    /** Failed, with the error. */
    void a(e_2 ad, a_2 error);

    /** Loaded. */
    void a(e_2 ad);

    /** Clicked. */
    void b(e_2 ad);
}
