// Stand-in for the ENOVIA server (not its code): an interface of the PLM dictionary.
package com.dassault_systemes.iPLMDictionaryPublicItf;

public interface IPLMDictionaryPublicInterfaceItf {
    String getName();
}
