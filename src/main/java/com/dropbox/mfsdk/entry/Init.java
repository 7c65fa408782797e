package com.dropbox.mfsdk.entry;

import java.util.List;

import app.model.AccountEntry;
import app.model.Announcement;
import app.model.AppConfig;
import app.model.UserProfile;

/**
 * The data of the entry response: the app's config, the notice, the device's accounts and the user.
 */
public class Init {
    public AppConfig config;
    public Announcement notice;
    public List<AccountEntry> device_users;
    public UserProfile user;
}
