/** Stand-in for the game's game renderer (a host that is not rebuilt). */
public class eql {
    final LevelRenderer levelRenderer;
    final ProfilerFiller profiler;
    final dyb camera = new dyb();
    final dzq gui = new dzq();
    float fovModifier = 1.0F;
    double fov;

    public eql(LevelRenderer levelRenderer, ProfilerFiller profiler) {
        this.levelRenderer = levelRenderer;
        this.profiler = profiler;
    }

    /** The field of view. */
    public double a(dyb camera, float partialTick, boolean useFovSetting) {
        // All three arguments are ignored here, whereas the game's field of view depends on them.
        double d = 70.0D;
        d = d * this.fovModifier;
        return d;
    }

    public void render(float partialTick) {
        this.fov = this.a(this.camera, partialTick, true);
        this.levelRenderer.renderLevel(this.camera);
        this.profiler.push("gui");
        this.gui.a(new dtm(), partialTick);
    }
}
