// Stand-in for the ENOVIA server (not its code): a Knowledge instance.
package com.dassault_systemes.knowledge_itfs;

public interface IKweInstance {
}
