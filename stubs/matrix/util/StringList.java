// Stand-in for the ENOVIA server (not its code): a list of strings.
package matrix.util;

import java.util.ArrayList;

public class StringList extends ArrayList<String> {
}
