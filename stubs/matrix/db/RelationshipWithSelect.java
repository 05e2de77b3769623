// Stand-in for the ENOVIA server (not its code): a relationship an expansion reached, with its target.
package matrix.db;

public class RelationshipWithSelect {
    private final RelationshipType type;
    private final BusinessObject from;
    private final BusinessObjectWithSelect target;

    RelationshipWithSelect(String type, BusinessObject from, BusinessObjectWithSelect target) {
        this.type = new RelationshipType(type);
        this.from = from;
        this.target = target;
    }

    public BusinessObject getFrom() {
        return from;
    }

    public BusinessObjectWithSelect getTarget() {
        return target;
    }

    public RelationshipType getRelationshipType() {
        return type;
    }
}
