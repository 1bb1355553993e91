package com.game.sdk.util;

import android.content.Context;

public class MResource {
    /** The id of the resource of that type and name in the host app, or 0. */
    public static int getIdByName(Context context, String type, String name) {
        // The lookup is by name at run time, so a missing resource gives 0 here rather than
        // failing at build.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
