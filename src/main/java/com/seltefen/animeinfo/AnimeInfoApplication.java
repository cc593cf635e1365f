/*
 * Keeps a process-wide static Context and one ORMLite DatabaseHelper that is created on first
 * request; onCreate stores the context and then requests the helper, so later static callers share
 * that instance.
 */
package com.seltefen.animeinfo;

import android.app.Application;
import android.content.Context;

import com.seltefen.animeinfo.helper.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

public class AnimeInfoApplication extends Application {
    
    private static Context context;

    private static DatabaseHelper dbHelper;
    
    /**
     * Unlike getDatabaseHelper, this never creates the helper, so it returns null until one
     * exists.
     */
    public static DatabaseHelper getDbHelper() {
        return dbHelper;
    }

    public static void setContext(Context context) {
        AnimeInfoApplication.context = context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must precede the helper request, because createDatabaseHelper passes the stored context
        // to OpenHelperManager.
        setContext(this);
        getDatabaseHelper();
    }
    
    public static DatabaseHelper getDatabaseHelper(){
        if( dbHelper == null){
            createDatabaseHelper();
        }
        return dbHelper;
    }
    
    public static void createDatabaseHelper(){
        dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }
}
