// Stand-in for the ENOVIA server (not its code): the relationships an expansion reached.
package matrix.db;

import java.util.List;

public class ExpansionWithSelect {
    private final List<RelationshipWithSelect> relationships;

    ExpansionWithSelect(List<RelationshipWithSelect> relationships) {
        this.relationships = relationships;
    }

    public List<RelationshipWithSelect> getRelationships() {
        return relationships;
    }
}
