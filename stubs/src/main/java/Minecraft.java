/** Stand-in for the game's client (a host that is not rebuilt). */
public class Minecraft {
    final ProfilerFiller profiler = new ProfilerFiller();
    final LevelRenderer f = new LevelRenderer(this.profiler);
    final eql gameRenderer = new eql(this.f, this.profiler);
    final Options options = new Options();
    final bog abilities = new bog();
    final evj light = new evj();
    final cab level = new cab();
    final gj pos = new gj();
    final cov block = new cov(true);
    int ticks;
    float fallDistance;
    float fallDamage;

    public void runTick(int ticks) {
        ad.c(); // the frame's clock; the stand-in keeps no timing
        this.profiler.push("scheduledExecutables");
        this.profiler.push("tick");
        for (int i = 0; i < ticks; ++i) {
            this.tick();
        }
        this.gameRenderer.render(1.0F);
    }

    /** The player drops two blocks a tick and lands every fourth; landing hurts past three blocks. */
    public void tick() {
        ++this.ticks;
        this.fallDistance += 2.0F;
        wb packet = new wb(this.ticks % 4 == 0);
        this.fallDamage = 0.0F;
        if (packet.f) {
            this.fallDamage = Math.max(0.0F, this.fallDistance - 3.0F);
            this.fallDistance = 0.0F;
        }
    }

    public void stop() {
        System.out.println("Stopping!");
    }

    /** A session: the given number of ticks (5 without), 50 ms each, each followed by a frame. */
    public static void run(String[] args) {
        try {
            int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 5;
            Minecraft mc = new Minecraft();
            mc.options.load();
            for (int i = 0; i < ticks; ++i) {
                Thread.sleep(50L);
                mc.runTick(1);
                int blockLight = mc.light.a(axk.BLOCK, mc.pos);
                // The stub prints its state once per tick, in the format XRayAgentTest matches.
                // The game itself prints no such lines.
                System.out.println("tick " + mc.ticks + ": fov " + mc.gameRenderer.fov + ", fog " + eqk.end
                        + ", light " + LightTexture.pack(blockLight, 0) // no sky reaches the cave
                        + ", shade " + mc.block.getShade(mc.level, mc.pos) + ", block light " + blockLight
                        + ", i " + mc.block.i(mc.level, mc.pos) + ", face culled " + cou.isFaceCulled(mc.block)
                        + ", flying speed " + mc.abilities.a() + ", may fly " + mc.abilities.mayfly()
                        + ", flying " + mc.abilities.isFlying() + ", fall damage " + mc.fallDamage
                        + ", world rebuilds " + mc.f.rebuilds);
            }
            mc.options.save();
            mc.stop();
        } catch (Exception e) {
            System.out.println(new CrashReport("Running the game", e).getFriendlyReport());
        }
    }
}
