// Stand-in for the ironSource mediation SDK's InitializationListener (not served here): told when init completes.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
