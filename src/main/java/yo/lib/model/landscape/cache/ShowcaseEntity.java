package yo.lib.model.landscape.cache;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** The cached showcase: the server's showcase JSON with its version. One row is stored (id 0). */
@Entity(tableName = "showcase")
public class ShowcaseEntity {
    @PrimaryKey
    public long id;
    public String serverJson;
    public long versionTimestamp;
    public int groupCount;
}
