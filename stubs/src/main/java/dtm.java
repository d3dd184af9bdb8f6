/** Stand-in for the game's pose stack (a host that is not rebuilt). */
public class dtm {
}
