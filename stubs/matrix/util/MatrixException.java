// Stand-in for the ENOVIA server (not its code): the kernel's error.
package matrix.util;

public class MatrixException extends Exception {
    public MatrixException(String message) {
        super(message);
    }
}
