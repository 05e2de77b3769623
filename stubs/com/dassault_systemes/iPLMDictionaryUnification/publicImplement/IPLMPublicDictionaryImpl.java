// Stand-in for the ENOVIA server (not its code): the PLM dictionary, whose classes and
// deployment-extension rules are plain in-memory data.
package com.dassault_systemes.iPLMDictionaryUnification.publicImplement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.dassault_systemes.knowledge_itfs.IKweInstance;

import matrix.db.Context;

public class IPLMPublicDictionaryImpl implements IPLMDictionaryPublicItf {
    /** The classes, each with its parent (null for a root). */
    public static final Map<String, String> classes = new HashMap<>();
    /** The deployment-extension rules: "class/policy" gives the extension's interface. */
    public static final Map<String, String> extensionRules = new HashMap<>();
    /** The extensions computed, per "class/policy". */
    private static final Map<String, String> autoExtCache = new HashMap<>();

    /** The stand-in always runs the new typing. */
    @Override
    public boolean isNewTypingActivated(Context context) {
        return true;
    }

    @Override
    public IPLMDictionaryPublicClassItf getClass(Context context, String name) {
        if (!classes.containsKey(name)) {
            return null;
        }
        return new IPLMDictionaryPublicClassItf() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public boolean isKindOf(Context context, String kind) {
                for (String c = name; c != null; c = classes.get(c)) {
                    if (c.equals(kind)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /** The rule of the class or, if it has none, of its nearest ancestor that has one. */
    @Override
    public IPLMDictionaryPublicInterfaceItf computeDeploymentExtensionToApply(Context context, IKweInstance instance,
            IPLMDictionaryPublicClassItf plmClass, String policy, List extensions) {
        String itf;
        synchronized (autoExtCache) {
            itf = autoExtCache.computeIfAbsent(plmClass.getName() + "/" + policy, key -> {
                for (String c = plmClass.getName(); c != null; c = classes.get(c)) {
                    if (extensionRules.containsKey(c + "/" + policy)) {
                        return extensionRules.get(c + "/" + policy);
                    }
                }
                return null;
            });
        }
        return itf == null ? null : () -> itf;
    }

    public static void invalidateAutoExtCacheForODT() {
        synchronized (autoExtCache) {
            autoExtCache.clear();
        }
    }
}
