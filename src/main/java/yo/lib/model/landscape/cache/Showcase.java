/*
 * Room relation result: the showcase row, embedded, with every group row whose showcaseId equals
 * its id.
 */
package yo.lib.model.landscape.cache;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.ArrayList;
import java.util.List;

/** The cached showcase entity with its groups. */
public class Showcase {
    @Embedded
    public ShowcaseEntity entity = new ShowcaseEntity();
    @Relation(parentColumn = "id", entityColumn = "showcaseId")
    public List<GroupEntity> groups = new ArrayList<>();
}
