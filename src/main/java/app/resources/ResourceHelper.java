/*
 * Looks up resource IDs by name in the app's own package through Resources.getIdentifier, which
 * returns 0 when no resource of that name and type exists.
 */
package app.resources;

import android.content.Context;

public class ResourceHelper {
    public static int getDrawableId(Context context, String imageName){
        return context.getResources().getIdentifier(imageName,"drawable", context.getPackageName());
    }

    public static int getViewId(Context context, String viewName){
        return context.getResources().getIdentifier(viewName, "id", context.getPackageName());
    }

    public static int getLayoutId(Context context, String layoutName){
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

}
