/** Stand-in for the game's block (a host that is not rebuilt). */
public class cou {
    /** A face is culled when the neighbour is an opaque cube. */
    public static boolean isFaceCulled(cov neighbour) {
        return neighbour.l();
    }

    /** Block state base. */
    public abstract static class a {
        final boolean full;

        protected a(boolean full) {
            this.full = full;
        }

        public boolean i(cab level, gj pos) {
            return this.full;
        }

        public float getShade(cab level, gj pos) {
            return this.full ? 0.2F : 1.0F;
        }
    }
}
