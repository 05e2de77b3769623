// Stand-in for the ENOVIA server (not its code): the PLM dictionary.
package com.dassault_systemes.iPLMDictionaryPublicItf;

import java.util.List;

import com.dassault_systemes.knowledge_itfs.IKweInstance;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicItf {
    boolean isNewTypingActivated(Context context) throws MatrixException;

    /** The class of that name, or null for an unknown class. */
    IPLMDictionaryPublicClassItf getClass(Context context, String name) throws MatrixException;

    /** The deployment extension that the class and policy get, or null. */
    IPLMDictionaryPublicInterfaceItf computeDeploymentExtensionToApply(Context context, IKweInstance instance,
            IPLMDictionaryPublicClassItf plmClass, String policy, List extensions) throws MatrixException;
}
