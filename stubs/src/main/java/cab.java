/** Stand-in for the game's level, as the blocks see it (a host that is not rebuilt). */
public class cab {
}
