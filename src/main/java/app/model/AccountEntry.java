/*
 * Serializable holder pairing a username with a from string; both are plain get/set fields with no
 * checks and start null.
 */
package app.model;

import java.io.Serializable;

public class AccountEntry implements Serializable {

    private String username;
    private String from;

    public String getFrom() {
        return from;
    }

    public String getUsername() {
        return username;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
