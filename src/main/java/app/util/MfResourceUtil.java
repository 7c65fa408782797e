package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.resources.ResourceHelper;

/**
 * Resources of the app's own package looked up by name, for SDK views that have no R class.
 */
public class MfResourceUtil {

    public static String getString(Context context, String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public static int getId(Context context, String name) {
        return ResourceHelper.getViewId(context, name);
    }

    public static int getLayout(Context context, String name) {
        return ResourceHelper.getLayoutId(context, name);
    }

    public static Drawable getDrawable(Context context, String name) {
        return context.getDrawable(ResourceHelper.getDrawableId(context, name));
    }
}
