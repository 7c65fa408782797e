/*
 * Serializable wrapper around a list of AccountEntry; the constructor and setter keep the caller's
 * list reference, so later changes to that list show here.
 */
package app.model;

import java.io.Serializable;
import java.util.List;

public class UserAccounts implements Serializable {

    private List<AccountEntry> accounts;

    public UserAccounts(List<AccountEntry> accounts) {
        this.accounts = accounts;
    }

    public List<AccountEntry> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<AccountEntry> accounts) {
        this.accounts = accounts;
    }
}
