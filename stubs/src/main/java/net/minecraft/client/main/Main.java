package net.minecraft.client.main;

/**
 * Stand-in for the game's start class (a host that is not rebuilt). The game's other classes are
 * in the default package, which no class in a package can name in Java source, so the session is
 * started by name.
 */
public class Main {
    public static void main(String[] args) throws ReflectiveOperationException {
        Class.forName("Minecraft").getMethod("run", String[].class).invoke(null, (Object) args);
    }
}
