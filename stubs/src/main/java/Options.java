/** Stand-in for the game's options (a host that is not rebuilt). */
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Properties;

public class Options {
    final File file = new File("options.txt");
    final Properties options = new Properties();
    String graphicsMode;

    public void load() throws IOException {
        if (this.file.exists()) {
            try (Reader reader = new FileReader(this.file)) {
                this.options.load(reader);
            }
        }
        this.graphicsMode = this.options.getProperty("graphicsMode");
    }

    public void save() throws IOException {
        // This stub writes only the version and the graphics mode, whereas the game's save writes
        // every option.
        try (PrintWriter writer = new PrintWriter(new FileWriter(this.file))) {
            writer.print("version:");
            writer.println(2975);
            writer.println("graphicsMode:" + (this.graphicsMode == null ? "fancy" : this.graphicsMode));
        }
    }
}
