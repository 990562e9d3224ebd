import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.TreeMap;

/**
 * Build step: packs texts.txt, preferences.txt and images/N.png from the resource folder into the
 * texts.res, preferences.res and images.res layout that ResourceStore reads: a long, a short item
 * count N, N+1 int offsets from the first data byte, then the items (writeUTF strings, or whole
 * PNG files).
 * Usage: java ResourcePacker.java SOURCE_DIR OUTPUT_DIR
 */
public class ResourcePacker {
    public static void main(String[] args) throws IOException {
        File in = new File(args[0]);
        File out = new File(args[1]);
        out.mkdirs();
        pack(readTexts(new File(in, "texts.txt")), new File(out, "texts.res"));
        pack(readTexts(new File(in, "preferences.txt")), new File(out, "preferences.res"));
        TreeMap<Integer, byte[]> images = new TreeMap<>();
        for (File f : new File(in, "images").listFiles()) {
            images.put(Integer.valueOf(f.getName().replace(".png", "")), Files.readAllBytes(f.toPath()));
        }
        pack(images, new File(out, "images.res"));
    }

    /** Lines "index=text"; indexes that no line names become empty strings. */
    private static TreeMap<Integer, byte[]> readTexts(File f) throws IOException {
        TreeMap<Integer, byte[]> items = new TreeMap<>();
        List<String> lines = Files.readAllLines(f.toPath());
        for (String line : lines) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                items.put(Integer.valueOf(line.substring(0, eq)), utf(line.substring(eq + 1)));
            }
        }
        for (int i = 0; i < items.lastKey(); i++) {
            items.putIfAbsent(i, utf(""));
        }
        return items;
    }

    private static byte[] utf(String s) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new DataOutputStream(b).writeUTF(s);
        return b.toByteArray();
    }

    private static void pack(TreeMap<Integer, byte[]> items, File target) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(target))) {
            out.writeLong(0);
            out.writeShort(items.size());
            int offset = 0;
            for (byte[] item : items.values()) {
                out.writeInt(offset);
                offset += item.length;
            }
            out.writeInt(offset);
            for (byte[] item : items.values()) {
                out.write(item);
            }
        }
    }
}
