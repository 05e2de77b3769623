// Stand-in for the ENOVIA server (not its code): a user's session, with its env (RPE) variables,
// its custom data and its transaction.
package matrix.db;

import java.util.HashMap;
import java.util.Map;

public class Context {
    /** The session's env (RPE) variables, that "get env" reads. */
    public final Map<String, String> env = new HashMap<>();
    /** The custom data that the caller put on the session. */
    public final Map<String, String> customData = new HashMap<>();
    private final String user;
    private String application;
    private int transactionType; // 0 none, 1 read, 2 update

    public Context(String user) {
        this.user = user;
    }

    /** One tenant only: it has no name. */
    public String getTenant() {
        return "";
    }

    public String getUser() {
        return user;
    }

    public String getRole() {
        return "";
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public boolean isTransactionActive() {
        return transactionType != 0;
    }

    public int getTransactionType() {
        return transactionType;
    }

    public void start(boolean update) {
        transactionType = update ? 2 : 1;
    }

    /** The in-memory database writes at once: ending a transaction only ends it. */
    public void commit() {
        transactionType = 0;
    }

    public void abort() {
        transactionType = 0;
    }

    public String getCustomData(String name) {
        return customData.get(name);
    }
}
