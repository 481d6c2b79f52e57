/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java), not from the SDK. Told when the company directory's database is upgraded;
 * the stand-in has no directory to fetch again, so it only logs the upgrade.
 */
package com.chinamobile.ysx.db;

import android.util.Log;

public class DbUpdateCallback {
    private static final DbUpdateCallback INSTANCE = new DbUpdateCallback();

    public static DbUpdateCallback getInstance() {
        return INSTANCE;
    }

    public void onDBUpdate(int oldVersion, int newVersion) {
        Log.i("DbUpdateCallback", "directory database upgraded from " + oldVersion + " to " + newVersion);
    }
}
