// Stand-in for the ENOVIA server (not its code): a handle on a business object of the in-memory Database.
package matrix.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObject {
    final String id;

    public BusinessObject(String id) {
        this.id = id;
    }

    public void open(Context context) throws MatrixException {
        Database.get(id);
    }

    /**
     * The objects one level away through relationships of relPattern, of type typePattern ("*" for
     * any): getFrom follows the relationships this object is the from of, getTo those it is the to of.
     */
    public ExpansionWithSelect expandSelect(Context context, String relPattern, String typePattern, StringList objectSelects,
            StringList relSelects, boolean getTo, boolean getFrom, short level) throws MatrixException {
        List<RelationshipWithSelect> found = new ArrayList<>();
        for (String[] rel : Database.relationships) {
            boolean from = getFrom && rel[1].equals(id);
            if ((from || getTo && rel[2].equals(id)) && (relPattern.equals("*") || relPattern.equals(rel[0]))) {
                Database.Obj target = Database.get(from ? rel[2] : rel[1]);
                if (typePattern.equals("*") || typePattern.equals(target.type)) {
                    Map<String, String> data = new HashMap<>();
                    for (String select : objectSelects) {
                        data.put(select, Database.select(target, select));
                    }
                    found.add(new RelationshipWithSelect(rel[0], new BusinessObject(rel[1]), new BusinessObjectWithSelect(target.id, data)));
                }
            }
        }
        return new ExpansionWithSelect(found);
    }

    public AccessMask getAccessMask(Context context) throws MatrixException {
        return new AccessMask(Database.get(id).changeTypeAccess);
    }

    @Override
    public String toString() {
        return id;
    }
}
