// Stand-in for the Tapjoy SDK's TJConnectListener (not served here): the outcome of Tapjoy.connect.
package com.tapjoy;

public abstract class TJConnectListener {
    public abstract void onConnectSuccess();

    public abstract void onConnectFailure(int code, String message);
}
