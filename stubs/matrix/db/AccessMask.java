// Stand-in for the ENOVIA server (not its code): the accesses a user has on an object.
package matrix.db;

public class AccessMask {
    private final boolean changeType;

    AccessMask(boolean changeType) {
        this.changeType = changeType;
    }

    public boolean hasChangeTypeAccess() {
        return changeType;
    }
}
