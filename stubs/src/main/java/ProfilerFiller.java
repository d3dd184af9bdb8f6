/** Stand-in for the game's profiler (a host that is not rebuilt). */
public class ProfilerFiller {
    String section = "";

    public void push(String section) {
        this.section = section;
    }
}
