// Stand-in for the ENOVIA server (not its code): walks the relationships of an expansion.
package matrix.db;

import java.util.Iterator;
import java.util.List;

public class RelationshipWithSelectItr {
    private final Iterator<RelationshipWithSelect> iterator;
    private RelationshipWithSelect current;

    public RelationshipWithSelectItr(List<RelationshipWithSelect> relationships) {
        iterator = relationships.iterator();
    }

    public boolean next() {
        current = iterator.hasNext() ? iterator.next() : null;
        return current != null;
    }

    public RelationshipWithSelect obj() {
        return current;
    }
}
