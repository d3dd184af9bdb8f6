/** Stand-in for the game's block position (a host that is not rebuilt). */
public class gj {
}
