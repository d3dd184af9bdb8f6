/** Stand-in for the game's HUD (a host that is not rebuilt). */
public class dzq {
    int frames;

    public void a(dtm pose, float partialTick) {
        ++this.frames;
    }
}
