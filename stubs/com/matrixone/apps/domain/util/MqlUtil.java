// Stand-in for the ENOVIA server (not its code): runs MQL, $1...$n standing for the array's values.
// The stand-in's users have every access, so the flags change nothing.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public final class MqlUtil {
    public static String mqlCommand(Context context, String command) throws MatrixException {
        return MQLCommand.executeCommand(new MQLCommand(), context, command);
    }

    public static String mqlCommand(Context context, String command, boolean flag) throws MatrixException {
        return mqlCommand(context, command);
    }

    public static String mqlCommand(Context context, String command, String[] values) throws MatrixException {
        for (int i = values.length; i > 0; i--) {
            command = command.replace("$" + i, "\"" + values[i - 1] + "\"");
        }
        return mqlCommand(context, command);
    }

    public static String mqlCommand(Context context, String command, boolean flag, String[] values) throws MatrixException {
        return mqlCommand(context, command, values);
    }

    public static String mqlCommand(Context context, boolean flag, String command, boolean flag2, String[] values)
            throws MatrixException {
        return mqlCommand(context, command, values);
    }
}
