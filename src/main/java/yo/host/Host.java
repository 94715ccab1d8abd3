package yo.host;

import android.app.Application;
import android.content.Context;

import app.core.AppEnvironment;
import rs.lib.mp.task.Task;
import yo.host.locationsync2.LocationSetup;

/** The application. */
public class Host extends Application {
    private static Host instance;
    private LocationSetup model;
    /** The app's start-up; screens wait for it. */
    public Task initTask;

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
