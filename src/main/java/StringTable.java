import java.util.Hashtable;
import java.util.Vector;

/**
 * The game's texts by id, read from the text resource of the table's id: one line a string, the
 * id first, then a space and the text.
 */
public class StringTable {
    private final Hashtable strings = new Hashtable();

    public StringTable(int id) {
        Vector lines = Resources.readLines(id, "txt");
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int space = line.indexOf(' ');
            strings.put(new Integer(Integer.parseInt(line.substring(0, space))), line.substring(space + 1));
        }
    }

    /** The text of id, or an empty string where the table has none. */
    public String get(int id) {
        String text = (String) strings.get(new Integer(id));
        return text == null ? "" : text;
    }
}
