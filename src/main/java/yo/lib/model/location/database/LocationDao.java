/*
 * Room DAO for the location table. It reads every row, inserts rows that replace any row with the
 * same locationId, and deletes the given rows by primary key.
 */
package yo.lib.model.location.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface LocationDao {
    @Query("SELECT * FROM location")
    List<LocationEntity> getAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(LocationEntity... locations);

    @Delete
    void delete(LocationEntity... locations);
}
