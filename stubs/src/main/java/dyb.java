/** Stand-in for the game's camera (a host that is not rebuilt). */
public class dyb {
}
