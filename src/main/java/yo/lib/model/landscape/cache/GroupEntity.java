package yo.lib.model.landscape.cache;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import yo.lib.model.landscape.api.showcase.model.ShowcaseGroupInfo;

/** A group of the cached showcase; serverInfo is read from JSON after loading, not stored. */
@Entity(tableName = "showcase_group")
public class GroupEntity {
    @PrimaryKey
    public long groupId;
    public long showcaseId;
    public String serverJson;
    @Ignore
    public ShowcaseGroupInfo serverInfo;
}
