/*
 * Four constants naming login platforms; declaration order fixes each ordinal.
 */
package app.auth;

public enum LoginPlatform {
    MBean,
    Facebook,
    Google,
    PlayGame;
}
