// Stand-in for the ENOVIA server (not its code): a relationship type.
package matrix.db;

public class RelationshipType {
    private final String name;

    RelationshipType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
