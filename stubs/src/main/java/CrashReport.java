/** Stand-in for the game's crash report (a host that is not rebuilt). */
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;

public class CrashReport {
    final String title;
    final Throwable exception;

    public CrashReport(String title, Throwable exception) {
        this.title = title;
        this.exception = exception;
    }

    /**
     * This stub gives only a header, the time, a description and the stack trace, without the
     * system details section of the game's report.
     */
    public String getFriendlyReport() {
        StringWriter trace = new StringWriter();
        this.exception.printStackTrace(new PrintWriter(trace));
        StringBuilder builder = new StringBuilder();
        builder.append("---- Minecraft Crash Report ----\n");
        builder.append("Time: ");
        builder.append(LocalDateTime.now().withNano(0).toString());
        builder.append("\n");
        builder.append("Description: ");
        builder.append(this.title);
        builder.append("\n\n");
        builder.append(trace.toString());
        return builder.toString();
    }
}
