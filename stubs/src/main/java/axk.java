/** Stand-in for the game's light layer (a host that is not rebuilt). */
public enum axk {
    SKY,
    BLOCK
}
