// Stand-in for the ENOVIA server (not its code): a business rule opening and its scope.
package com.dassault_systemes.knowledge_itfs;

public class IKweBROpening {
    private final String id;
    private final int scope;

    public IKweBROpening(String id, int scope) {
        this.id = id;
        this.scope = scope;
    }

    public String getId() {
        return id;
    }

    public int getScope() {
        return scope;
    }
}
