// Stand-in for the ENOVIA server (not its code): gives the one data-setup service.
package com.dassault_systemes.knowledge_itfs;

public final class KweInterfacesServices {
    private static final IKweSetupDataXMLParser BR_SERVICES = new IKweSetupDataXMLParser();

    public static IKweSetupDataXMLParser getBRServices() {
        return BR_SERVICES;
    }
}
