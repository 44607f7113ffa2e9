// Stand-in for the Bugly upgrade SDK's Beta (com.tencent.bugly.beta), not the real SDK.
// Plain stand-in: no update check is made. Members: only those the app calls.
package com.tencent.bugly.beta;

import android.content.Context;
import android.util.Log;

public class Beta {

    public static void init(Context context, boolean isDebug) {
        Log.d("BuglyStandIn", "Beta.init");
    }
}
