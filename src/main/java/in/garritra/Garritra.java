/*
 * Application subclass that publishes itself through the static instance field for code without a
 * Context, and initializes Fresco when created.
 */
package in.garritra;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;

public class Garritra extends Application {


    public static Context instance;


    public Garritra() {
    }

    public static Context getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Initializes the Fresco image pipeline
        Fresco.initialize(this);
    }


}
