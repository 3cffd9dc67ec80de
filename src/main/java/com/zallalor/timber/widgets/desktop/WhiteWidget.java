/*
 * StandardWidget's behavior drawn into the white layout.
 */
package com.zallalor.timber.widgets.desktop;

import com.zallalor.timber.R;

public class WhiteWidget extends StandardWidget {
    @Override
    int getLayoutId() {
        return R.layout.widget_white;
    }
}
