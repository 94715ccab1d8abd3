/*
 * Application class that sets up process-wide state in onCreate. It records itself as the instance
 * that geti() returns, initializes the environment, installs the locale loader and creates the
 * controller. Then start() builds and starts the load task kept in initTask. The model is null
 * until setModel is called.
 */
package yo.host;

import android.app.Application;
import android.content.Context;

import app.core.AppEnvironment;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.task.Task;
import yo.host.controller.AppController;
import yo.host.locationsync2.HostLoadTask;
import yo.host.locationsync2.LocaleAsyncAccess;
import yo.host.locationsync2.LocationSetup;

/** The application: its start creates HostLoadTask as initTask and starts it. */
public class Host extends Application {
    private static Host instance;
    private LocationSetup model;
    public AppController appController;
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
        LocaleManager.setAccess(new LocaleAsyncAccess());
        appController = new AppController();
        start();
    }

    /**
     * Runs last in onCreate, after appController exists, and initTask stays null until it runs.
     */
    protected void start() {
        initTask = new HostLoadTask();
        initTask.start();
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
