package requests;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the ad requests of one adapter version.
 */
public class AdRequestFactory {
    private final String version;

    public AdRequestFactory(String version) {
        this.version = version;
    }

    public AdRequest build() {
        return new AdRequest.Builder().setRequestAgent(version).build();
    }
}
