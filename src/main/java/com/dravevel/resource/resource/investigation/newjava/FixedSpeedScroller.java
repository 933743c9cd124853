package com.dravevel.resource.resource.investigation.newjava;

import android.content.Context;
import android.widget.Scroller;

/** A Scroller whose scrolls always last DURATION ms, whatever the caller asks. */
public class FixedSpeedScroller extends Scroller {
    private static final int DURATION = 300;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
