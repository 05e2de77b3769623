// Stand-in for the ENOVIA server (not its code).
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public final class ContextUtil {
    public static boolean isTransactionActive(Context context) {
        return context.isTransactionActive();
    }
}
