// Stand-in for the ENOVIA server (not its code): the kernel's in-memory database, shared by all
// contexts, and the small MQL interpreter that knows exactly the commands the two JPOs send.
package matrix.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import matrix.util.MatrixException;

public final class Database {
    /** A business object: its type, attributes, interfaces and whether its type may be changed. */
    public static final class Obj {
        public final String id, type;
        public final Map<String, String> attributes = new HashMap<>();
        public final Set<String> interfaces = new LinkedHashSet<>();
        public boolean changeTypeAccess = true;

        Obj(String id, String type) {
            this.id = id;
            this.type = type;
        }
    }

    public static final Map<String, Obj> objects = new LinkedHashMap<>();
    /** Relationships, each as {type, from id, to id}. */
    public static final List<String[]> relationships = new ArrayList<>();
    /** Programs and their properties. */
    public static final Map<String, Map<String, String>> programs = new HashMap<>();
    /** Interfaces and the types they apply to. */
    public static final Map<String, List<String>> interfaces = new HashMap<>();
    private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private static int lastId;

    /** Creates a business object of a type with attribute name/value pairs; returns its id. */
    public static String add(String type, String... attributes) {
        Obj object = new Obj("1." + ++lastId, type);
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            object.attributes.put(attributes[i], attributes[i + 1]);
        }
        objects.put(object.id, object);
        return object.id;
    }

    public static void connect(String relType, String fromId, String toId) {
        relationships.add(new String[] { relType, fromId, toId });
    }

    static Obj get(String id) throws MatrixException {
        Obj object = objects.get(id);
        if (object == null) {
            throw new MatrixException("Business object '" + id + "' does not exist");
        }
        return object;
    }

    /** One select on an object: type, id, attribute[A], interface[I] or to[REL].from.<select>. */
    static String select(Obj object, String select) throws MatrixException {
        String name = select.contains("[") ? select.substring(select.indexOf('[') + 1, select.indexOf(']')) : "";
        if (select.equals("type")) {
            return object.type;
        } else if (select.equals("id")) {
            return object.id;
        } else if (select.equals("attribute[" + name + "]")) {
            return object.attributes.getOrDefault(name, "");
        } else if (select.equals("interface[" + name + "]")) {
            return object.interfaces.contains(name) ? "TRUE" : "FALSE";
        } else if (select.startsWith("to[" + name + "].from.")) {
            for (String[] rel : relationships) {
                if (rel[0].equals(name) && rel[2].equals(object.id)) {
                    return select(get(rel[1]), select.substring(name.length() + 10));
                }
            }
            return "";
        }
        throw new MatrixException("Unknown select '" + select + "'");
    }

    /** Runs one MQL command, its $n already replaced; fails on any command the JPOs do not send. */
    static String mql(Context context, String command) throws MatrixException {
        String text = command.trim().replaceAll(";$", "");
        List<String> t = new ArrayList<>();
        for (Matcher m = TOKEN.matcher(text); m.find();) {
            t.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        int n = t.size();
        String verb = n > 1 ? t.get(0) + " " + t.get(1) : text;
        if (n == 2 && t.get(0).equals("notice")) {
            System.out.println("notice:" + t.get(1));
            return "";
        } else if (n == 3 && verb.equals("get env")) {
            return context.env.getOrDefault(t.get(2), "");
        } else if (n == 2 && verb.equals("list env")) {
            return context.env.entrySet().stream().map(e -> e.getKey() + " " + e.getValue()).collect(Collectors.joining("\n"));
        } else if (n == 3 && verb.equals("delete businessobject")) {
            String id = get(t.get(2)).id;
            objects.remove(id);
            relationships.removeIf(rel -> rel[1].equals(id) || rel[2].equals(id));
            return "";
        } else if (n > 5 && verb.equals("print bus") && t.get(3).equals("select") && t.indexOf("dump") >= n - 2) {
            Obj object = get(t.get(2));
            List<String> values = new ArrayList<>();
            for (String select : t.subList(4, t.indexOf("dump"))) {
                values.add(select(object, select));
            }
            return String.join(t.get(n - 1).equals("dump") ? "," : t.get(n - 1), values);
        } else if (n > 6 && (n - 3) % 4 == 0 && verb.equals("mod prog") && programs.containsKey(t.get(2))) {
            Map<String, String> properties = new HashMap<>();
            for (int i = 3; i < n; i += 4) {
                if (!t.get(i).equals("property") || !t.get(i + 2).equals("value")) {
                    throw new MatrixException("Bad command: " + command);
                }
                properties.put(t.get(i + 1), t.get(i + 3));
            }
            programs.get(t.get(2)).putAll(properties);
            return "";
        } else if (n > 5 && n % 3 == 0 && verb.equals("mod bus")) {
            Obj object = get(t.get(2));
            List<String> added = new ArrayList<>();
            for (int i = 3; i < n; i += 3) {
                String itf = t.get(i + 2);
                if (!t.get(i).equals("add") || !t.get(i + 1).equals("interface") || !interfaces.containsKey(itf)
                        || object.interfaces.contains(itf) || added.contains(itf)) {
                    throw new MatrixException("Cannot add interface '" + itf + "' on " + object.id);
                }
                added.add(itf);
            }
            object.interfaces.addAll(added);
            return "";
        } else if (n == 6 && verb.equals("list interface") && t.subList(3, 6).equals(List.of("select", "type", "dump"))
                && interfaces.containsKey(t.get(2))) {
            return String.join(",", interfaces.get(t.get(2)));
        }
        throw new MatrixException("Unknown command: " + command);
    }
}
