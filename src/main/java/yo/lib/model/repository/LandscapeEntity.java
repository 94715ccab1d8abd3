package yo.lib.model.repository;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A row of the landscape table: a landscape's id and its JSON. */
@Entity(tableName = "landscape")
public class LandscapeEntity {
    @PrimaryKey
    @NonNull
    public String landscapeId = "";
    public String json;
}
