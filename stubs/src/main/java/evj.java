/** Stand-in for the game's light engine (a host that is not rebuilt). */
public class evj {
    /** The player stands in a dark cave: no light of either layer reaches it. */
    public int a(axk layer, gj pos) {
        // This stub always gives 0, whereas the game's light engine looks up the light at the
        // position.
        return 0;
    }
}
