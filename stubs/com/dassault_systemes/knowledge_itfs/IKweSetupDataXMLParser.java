// Stand-in for the ENOVIA server (not its code): the data-setup service, whose opening sets are
// plain in-memory data.
package com.dassault_systemes.knowledge_itfs;

import java.util.LinkedHashSet;
import java.util.Set;

import matrix.db.Context;

public class IKweSetupDataXMLParser {
    private final Set<IKweBROpeningSet> openingSets = new LinkedHashSet<>();

    public Set<IKweBROpeningSet> getBusinessRuleOpeningSets(Context context) {
        return openingSets;
    }
}
