/** Stand-in for the game's level renderer (a host that is not rebuilt). */
public class LevelRenderer {
    final ProfilerFiller profiler;
    float renderDistance = 192.0F;
    boolean thickFog;
    int rebuilds;

    public LevelRenderer(ProfilerFiller profiler) {
        this.profiler = profiler;
    }

    /** Rebuilds every chunk of the world. */
    public void f() {
        ++this.rebuilds;
    }

    public void renderLevel(dyb camera) {
        eqk.end = 0.0F;
        this.profiler.push("sky");
        this.profiler.push("fog");
        float distance = Math.max(this.renderDistance, 32.0F);
        eqk.a(camera, eqk.a.FOG_TERRAIN, distance, this.thickFog);
    }
}
