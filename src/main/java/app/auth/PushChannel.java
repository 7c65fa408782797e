/*
 * Names four push channels, each mapped to a lowercase token-type string.
 */
package app.auth;

public enum PushChannel {
    imf,
    hms,
    lky,
    emt;

    /**
     * Returns the same text as name() for every current constant; a constant without a case would
     * get the empty string.
     */
    public String string() {
        String tokenType = "";
        switch (this) {
            case imf:
                tokenType = "imf";
                break;
            case hms:
                tokenType = "hms";
                break;
            case lky:
                tokenType = "lky";
                break;
            case emt:
                tokenType = "emt";
                break;
        }
        return tokenType;
    }

}
