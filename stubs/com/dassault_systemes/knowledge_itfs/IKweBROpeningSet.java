// Stand-in for the ENOVIA server (not its code): a set of business rule openings.
package com.dassault_systemes.knowledge_itfs;

import java.util.List;

public class IKweBROpeningSet {
    private final String id;
    private final List<IKweBROpening> openings;

    public IKweBROpeningSet(String id, List<IKweBROpening> openings) {
        this.id = id;
        this.openings = openings;
    }

    public String getId() {
        return id;
    }

    public List<IKweBROpening> getOpenings() {
        return openings;
    }
}
