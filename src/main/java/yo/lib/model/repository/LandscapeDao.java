/*
 * Room DAO for the landscape table. It reads every row and inserts rows that replace any row with
 * the same landscapeId.
 */
package yo.lib.model.repository;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface LandscapeDao {
    @Query("SELECT * FROM landscape")
    List<LandscapeEntity> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(LandscapeEntity... landscapes);
}
