package com.renrolix.sdk;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package.
 */
class ResourceUtil {

    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
