package yo.lib.model.location.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A row of the location table: a location's id and its JSON. */
@Entity(tableName = "location")
public class LocationEntity {
    @PrimaryKey
    @NonNull
    public String locationId = "";
    public String json;
}
