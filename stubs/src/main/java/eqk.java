/** Stand-in for the game's fog renderer (a host that is not rebuilt). */
public class eqk {
    /** Where the fog set up for this frame ends; 0 when none was set up. */
    public static float end;

    public enum a {
        FOG_SKY,
        FOG_TERRAIN
    }

    public static void a(dyb camera, a mode, float distance, boolean thick) {
        a(camera, mode, distance, thick, 1.0F);
    }

    public static void a(dyb camera, a mode, float distance, boolean thick, float partialTick) {
        // This stub only records the fog end, whereas the game's setup also sets the render
        // system's fog.
        end = thick ? distance / 2.0F : distance;
    }
}
