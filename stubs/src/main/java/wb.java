/** Stand-in for the game's movement packet (a host that is not rebuilt). */
public class wb {
    public final boolean f; // on ground

    public wb(boolean onGround) {
        this.f = onGround;
    }
}
