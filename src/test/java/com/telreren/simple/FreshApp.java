package com.telreren.simple;

import com.telreren.simple.storage.DatabaseHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts each test as a new install: Robolectric gives every test a new Application and data
 * folder, but the app's singletons are static and would keep the last test's database and screen.
 */
public class FreshApp extends ExternalResource {
    @Override
    protected void before() {
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "databaseHelper", null);
        ReflectionHelpers.setStaticField(VPNManager.class, "vpnManager", null);
    }
}
