/** Stand-in for the game's block state (a host that is not rebuilt). */
public class cov extends cou.a {
    public cov(boolean full) {
        super(full);
    }

    /** Opaque cube. */
    public boolean l() {
        return this.full;
    }
}
