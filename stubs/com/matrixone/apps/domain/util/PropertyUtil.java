// Stand-in for the ENOVIA server (not its code): reads the session's RPE.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public final class PropertyUtil {
    public static String getGlobalRPEValue(Context context, String name) throws FrameworkException {
        return context.env.get(name);
    }
}
