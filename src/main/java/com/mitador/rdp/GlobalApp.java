/*
 * Application subclass that adds SPSettings initialisation to the base app's startup.
 */
package com.mitador.rdp;

public class GlobalApp extends com.freerdp.freerdpcore.application.GlobalApp {
    private static final String TAG = "GlobalApp";

    @Override
    public void onCreate() {
        super.onCreate();
        SPSettings.init(this);
    }
}
