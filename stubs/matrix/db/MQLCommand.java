// Stand-in for the ENOVIA server (not its code): runs MQL on the in-memory Database.
package matrix.db;

import matrix.util.MatrixException;

public class MQLCommand {
    public static String executeCommand(MQLCommand mql, Context context, String command) throws MatrixException {
        return Database.mql(context, command);
    }
}
