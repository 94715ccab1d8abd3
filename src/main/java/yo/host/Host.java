package yo.host;

import android.app.Application;
import android.content.Context;

import app.core.AppEnvironment;

/** The application. */
public class Host extends Application {
    private static Host instance;

    public static Host geti() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppEnvironment.init(this);
    }

    public Context getContext() {
        return this;
    }
}
