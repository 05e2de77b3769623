// Stand-in for the ENOVIA server (not its code): a business object with the values of its selects.
package matrix.db;

import java.util.Map;

public class BusinessObjectWithSelect extends BusinessObject {
    private final Map<String, String> data;

    BusinessObjectWithSelect(String id, Map<String, String> data) {
        super(id);
        this.data = data;
    }

    public String getSelectData(String select) {
        return data.get(select);
    }
}
