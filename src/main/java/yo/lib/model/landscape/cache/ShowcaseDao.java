/*
 * Room DAO for the cached showcase tables. It offers a read of the first showcase with its groups
 * inside a transaction, inserts that replace rows by key, updates, and deletes.
 */
package yo.lib.model.landscape.cache;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

@Dao
public interface ShowcaseDao {
    @Transaction
    @Query("SELECT * FROM showcase LIMIT 1")
    Showcase getShowcaseWithGroups();

    @Query("DELETE FROM showcase")
    void deleteShowcases();

    @Query("DELETE FROM showcase_group")
    void deleteGroups();

    /**
     * Empties both tables, showcase rows first and then groups.
     */
    default void deleteAll() {
        deleteShowcases();
        deleteGroups();
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(ShowcaseEntity... entities);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(GroupEntity... groups);

    @Update
    void update(ShowcaseEntity entity);

    @Update
    void update(GroupEntity entity);
}
