/** Stand-in for the game's clock (a host that is not rebuilt). */
public class ad {
    /** Milliseconds since some fixed time. */
    public static long c() {
        return System.nanoTime() / 1000000L;
    }
}
