package com.dropbox.mfsdk.enums;

/**
 * The agreement pages the login and bind screens link to.
 */
public enum AgreementType {
    terms, policy, rules
}
