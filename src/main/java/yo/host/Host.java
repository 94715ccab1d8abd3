package yo.host;

import android.app.Application;
import android.content.Context;

import app.core.AppEnvironment;
import yo.host.locationsync2.LocationSetup;

/** The application. */
public class Host extends Application {
    private static Host instance;
    private LocationSetup model;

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

    public LocationSetup getModel() {
        return model;
    }

    public void setModel(LocationSetup model) {
        this.model = model;
    }
}
