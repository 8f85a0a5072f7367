/*
 * Sets up process-wide state when the app starts. It stores the Application instance and a private
 * SharedPreferences file in static fields, which other classes read through the two getters. It
 * also starts OneSignal push notifications.
 */
package com.jalmerio.kazan;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.onesignal.OneSignal;

public class App extends Application {

    static SharedPreferences preferences;
    static App app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        preferences = getSharedPreferences("demirelapp", Context.MODE_PRIVATE);
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

    }

    public static App getApp(){ return app;}
    public static SharedPreferences getPreferences(){ return preferences;}
}
