/*
 * Keeps a global enabled flag, a level and a tag as static state. enable sets level 3 and disable
 * sets level 7, so a later setLevel call overrides either.
 */
package app.state;

public class AdState {
    private static boolean enabled = false;
    private static int level = 4;
    private static String tag = "";
    public static void enable(){
        enabled = true;
        setLevel(3);
    }
    public static void setLevel(int level){
        AdState.level = level;
    }
    public static void setTag(String tag){
        AdState.tag = tag;
    }
    public static void disable(){
        enabled = false;
        setLevel(7);
    }
}
