/*
 * The application class, registered in the manifest. It keeps the application context in a static
 * field, so that classes without a context of their own, such as RecordStorage, can read strings.
 */
package com.obmeren.fbs_scanner.Standardklassen;

import android.app.Application;
import android.content.Context;

public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
