/*
 * Keeps the application context in a static field, set once in onCreate, so code outside any
 * Activity can reach resources and preferences; getContext() returns null before that.
 */
package eu.lanvolia.ict4g.btf;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps its context in a static field, so models, utils and requests can reach
 * resources, preferences and services outside any screen.
 */
public class BTF extends Application {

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
