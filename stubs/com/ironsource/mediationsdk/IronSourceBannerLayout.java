// Stand-in for the ironSource mediation SDK's IronSourceBannerLayout (not served here): the view a banner shows in.
package com.ironsource.mediationsdk;

import android.content.Context;
import android.widget.FrameLayout;

public class IronSourceBannerLayout extends FrameLayout {
    public IronSourceBannerLayout(Context context) {
        super(context);
    }
}
