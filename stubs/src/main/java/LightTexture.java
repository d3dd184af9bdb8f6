/** Stand-in for the game's light texture (a host that is not rebuilt). */
public class LightTexture {
    public static int pack(int block, int sky) {
        return sky << 20 | block << 4;
    }
}
