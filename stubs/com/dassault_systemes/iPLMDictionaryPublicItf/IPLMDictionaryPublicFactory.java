// Stand-in for the ENOVIA server (not its code): gives the PLM dictionary.
package com.dassault_systemes.iPLMDictionaryPublicItf;

import com.dassault_systemes.iPLMDictionaryUnification.publicImplement.IPLMPublicDictionaryImpl;

public class IPLMDictionaryPublicFactory {
    public IPLMDictionaryPublicItf getDictionary() {
        return new IPLMPublicDictionaryImpl();
    }
}
