/** Stand-in for the game's version class (a host that is not rebuilt). */
public class v {
    public static final String a = "1.18.2";
}
