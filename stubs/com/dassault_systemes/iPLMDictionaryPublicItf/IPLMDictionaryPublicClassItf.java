// Stand-in for the ENOVIA server (not its code): a class of the PLM dictionary.
package com.dassault_systemes.iPLMDictionaryPublicItf;

import matrix.db.Context;

public interface IPLMDictionaryPublicClassItf {
    String getName();

    /** Whether this class is the named class or one of its descendants. */
    boolean isKindOf(Context context, String name);
}
