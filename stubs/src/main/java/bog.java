/** Stand-in for the game's player abilities (a host that is not rebuilt). */
public class bog {
    public boolean b; // flying
    public boolean c; // may fly
    public float flyingSpeed = 0.05F;

    public boolean isFlying() {
        return this.b;
    }

    public boolean mayfly() {
        return this.c;
    }

    public float a() {
        return this.flyingSpeed;
    }
}
