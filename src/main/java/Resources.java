import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's resources by id from the classpath folder /res: images (id.png), module lists
 * (id.mod), animation sheets (id.ani), the string table (id.txt) and sounds (id.mid).
 *
 * Module lists and sheets are plain text, with lines that start with # left out. A module list
 * has one module a line, x y width height, cut from the image named by the last line that holds
 * a lone image id. A sheet's format is described in Animation.
 */
public class Resources {
    private static Hashtable images = new Hashtable();

    public static InputStream open(int id, String type) {
        return Resources.class.getResourceAsStream("/res/" + id + "." + type);
    }

    /** The image with this id; images stay cached until releaseStreams. */
    public static Image getImage(int id) {
        Image image = (Image) images.get(new Integer(id));
        if (image == null) {
            try {
                image = Image.createImage("/res/" + id + ".png");
            } catch (IOException e) {
                throw new RuntimeException("image " + id + ": " + e);
            }
            images.put(new Integer(id), image);
        }
        return image;
    }

    public static ImageModule[] loadModules(int id) {
        Vector lines = readLines(id, "mod");
        Vector modules = new Vector();
        Image image = null;
        for (int i = 0; i < lines.size(); i++) {
            int[] numbers = parseNumbers((String) lines.elementAt(i));
            if (numbers.length == 1) {
                image = getImage(numbers[0]);
            } else {
                modules.addElement(new ImageModule(image, numbers[0], numbers[1], numbers[2], numbers[3]));
            }
        }
        ImageModule[] array = new ImageModule[modules.size()];
        modules.copyInto(array);
        return array;
    }

    public static Animation loadAnimation(int id) {
        return new Animation(readLines(id, "ani"));
    }

    /** Drops the cached images; what is still in use stays with its users. */
    public static void releaseStreams() {
        images.clear();
    }

    /** The lines of a text resource, without comment lines and blank lines. */
    public static Vector readLines(int id, String type) {
        InputStream in = open(id, type);
        if (in == null) {
            throw new RuntimeException("missing resource " + id + "." + type);
        }
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        try {
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            int c;
            do {
                c = reader.read();
                if (c == '\n' || c == -1) {
                    String text = line.toString().trim();
                    if (text.length() > 0 && !text.startsWith("#")) {
                        lines.addElement(text);
                    }
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            } while (c != -1);
            reader.close();
        } catch (IOException e) {
            throw new RuntimeException(id + "." + type + ": " + e);
        }
        return lines;
    }

    /** The whole numbers in text, split by any characters that are neither digits nor minus signs. */
    public static int[] parseNumbers(String text) {
        Vector found = new Vector();
        int start = -1;
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ' ';
            boolean digit = c == '-' || (c >= '0' && c <= '9');
            if (digit && start < 0) {
                start = i;
            } else if (!digit && start >= 0) {
                found.addElement(new Integer(Integer.parseInt(text.substring(start, i))));
                start = -1;
            }
        }
        int[] numbers = new int[found.size()];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = ((Integer) found.elementAt(i)).intValue();
        }
        return numbers;
    }
}
