/*
 * Room database that stores locations, landscapes, the showcase and its groups in "options.db".
 * geti() returns null until init() has run. Queries are allowed on the main thread, so each caller
 * picks its own thread.
 */
package yo.lib.model.database;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.core.AppEnvironment;
import yo.lib.model.landscape.cache.GroupEntity;
import yo.lib.model.landscape.cache.ShowcaseDao;
import yo.lib.model.landscape.cache.ShowcaseEntity;
import yo.lib.model.location.database.LocationDao;
import yo.lib.model.location.database.LocationEntity;
import yo.lib.model.repository.LandscapeDao;
import yo.lib.model.repository.LandscapeEntity;

/**
 * The app's database, a file in the app's storage. Start-up reads it on the main thread; writes
 * run off it.
 */
@Database(entities = {LocationEntity.class, LandscapeEntity.class, ShowcaseEntity.class, GroupEntity.class}, version = 1, exportSchema = false)
public abstract class OptionsDatabase extends RoomDatabase {
    private static OptionsDatabase instance;

    public abstract LocationDao locationDao();

    public abstract LandscapeDao landscapeDao();

    public abstract ShowcaseDao showcaseDao();

    public static void init() {
        // Schema version 1 has no migrations. Each call builds a new instance and replaces the
        // previous one.
        instance = Room.databaseBuilder(AppEnvironment.geti().getContext(), OptionsDatabase.class, "options.db")
                .allowMainThreadQueries()
                .build();
    }

    public static OptionsDatabase geti() {
        return instance;
    }
}
