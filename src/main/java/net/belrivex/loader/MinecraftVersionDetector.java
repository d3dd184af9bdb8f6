/*
 * Finds a version string by reading the UTF8 constants in the constant pool of a class resource
 * named v.class, taken either from the running class path or from a given jar. Both entry points
 * pass an open stream to readVersionFromStream, which returns the first constant shaped like a
 * version. normalizeVersion separately maps some patch releases onto one shared release string.
 */
package net.belrivex.loader;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

public class MinecraftVersionDetector {

    public static final List<String> supportedVersions = Collections.unmodifiableList(Arrays.asList(
        "1.18.2"
    ));

    /**
     * The second pattern needs the literal prefix "Minecraft " (10 characters), which
     * readVersionFromStream removes with substring(10).
     */
    private static final Pattern
        semanticVersionPattern = Pattern.compile("[1-9]+\\.[0-9]+(\\.[0-9]+)?"),
        minecraftVersionPattern = Pattern.compile("Minecraft [1-9]+\\.[0-9]+(\\.[0-9]+)?");

    public static String detectVersion() throws IOException {
        InputStream inputStream;
        // Three lookups are tried in turn: the system class loader, this class's loader with an
        // absolute path, then the thread context loader. If none finds the resource, the result is
        // "".
        if ((inputStream = ClassLoader.getSystemResourceAsStream("v.class")) == null)
            if ((inputStream = MinecraftVersionDetector.class.getResourceAsStream("/v.class")) == null)
                if ((inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("v.class")) == null)
                    return "";

        try (InputStream ignored = inputStream) {
            return readVersionFromStream(inputStream);
        }
    }

    public static String detectVersionFromJar(File jarFile) throws IOException {
        // The jar is opened without signature verification and closed on return, after the entry
        // has been fully read.
        try (JarFile jar = new JarFile(jarFile, false)) {
            JarEntry versionFile = jar.getJarEntry("v.class");
            if (versionFile == null)
                return "";

            return readVersionFromStream(jar.getInputStream(versionFile));
        }
    }

    private static String readVersionFromStream(InputStream stream) throws IOException {
        DataInputStream dataStream = new DataInputStream(stream);

        if (dataStream.readInt() != 0xCAFEBABE)
            throw new IOException("invalid magic number in file header");

        dataStream.readUnsignedShort(); // minor
        dataStream.readUnsignedShort(); // major
        int constantPoolCount = dataStream.readUnsignedShort();
        // Pool indices run from 1 to count-1, so a count of 1 means an empty pool and leads
        // straight to "pattern not found".
        for (int i = 1; i < constantPoolCount; i++) {
            switch (dataStream.read()) {
                case 0x01: // UTF8
                    // For example, "Minecraft 1.18.2" fails the first full match and passes the
                    // second, giving "1.18.2".
                    String data = dataStream.readUTF();
                    if (semanticVersionPattern.matcher(data).matches())
                        return data;
                    else if (minecraftVersionPattern.matcher(data).matches())
                        return data.substring(10);
                    break;
                case 0x03: // Integer
                case 0x04: // Float
                case 0x09: // Field
                case 0x0A: // Method
                case 0x0B: // Interface
                case 0x0C: // NameAndType
                case 0x12: // Dynamic
                    dataStream.skip(4);
                    break;
                case 0x0F: // MethodHandle
                    dataStream.skip(3);
                    break;
                case 0x05: // Long
                case 0x06: // Double
                    dataStream.skip(8);
                    // Long and Double entries take two pool slots, so the index moves one extra
                    // step to keep the loop bound in line.
                    i++; // takes two constant pool slots
                    break;
                case 0x07: // Class
                case 0x08: // String
                case 0x10: // MethodType
                    dataStream.skip(2);
                    break;
            }
        }

        throw new IOException("pattern not found");
    }

    /**
     * Strings not listed, including "", come back unchanged; for example, "1.8.7" becomes "1.8.4"
     * and "1.10.2" becomes "1.10".
     */
    public static String normalizeVersion(String version) {
        switch (version) {
            case "1.8.3":
                return "1.8.2";
            case "1.8.5":
            case "1.8.6":
            case "1.8.7":
            case "1.8.8":
            case "1.8.9":
                return "1.8.4";
            case "1.9.2":
                return "1.9.1";
            case "1.9.3":
                return "1.9.4";
            case "1.10.1":
            case "1.10.2":
                return "1.10";
            case "1.11.1":
                return "1.11.2";
            default:
                return version;
        }
    }
}
