/*
 * Runs the stub game through a class loader that passes each game class through
 * XRayAgent.transform. Each test then checks, from the lines the game prints for each tick or from
 * direct calls, that a hook changes what the game computes only when its switch is on. Hook state
 * and the files written are reset before and after every test, through XRayHooksTest.reset.
 */
package net.belrivex.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import net.belrivex.XRayHooks;
import net.belrivex.XRayHooksTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in game's classes as the agent patches them. */
public class XRayAgentTest {
   /** Defines the game's classes (default package and net.minecraft.*) from their bytes passed through XRayAgent.transform. */
   static final class GameLoader extends ClassLoader {
      GameLoader() {
         super(XRayAgentTest.class.getClassLoader());
      }

      @Override
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
         // Names with a dot outside net.minecraft, such as the JDK, the mod and JUnit, go to the
         // parent. That way the patched code reads the same static XRayHooks fields that the test
         // sets.
         if (name.contains(".") && !name.startsWith("net.minecraft.")) {
            return super.loadClass(name, resolve);
         }
         // This check is needed because defining the same name twice in one loader throws
         // LinkageError.
         Class<?> loaded = findLoadedClass(name);
         if (loaded == null) {
            try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
               byte[] bytes = XRayAgent.transform(in.readAllBytes());
               loaded = defineClass(name, bytes, 0, bytes.length);
            } catch (IOException e) {
               throw new ClassNotFoundException(name, e);
            }
         }
         return loaded;
      }
   }

   /**
    * JUnit makes a new instance for each test, so each test gets newly defined game classes with
    * fresh static state.
    */
   private final GameLoader game = new GameLoader();

   @Before
   @After
   public void clean() {
      XRayHooksTest.reset();
   }

   /** Plays the game through its start class; returns the lines it printed. */
   private String[] play(String ticks) throws Exception {
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      // Captures the lines the stub prints for each tick. The real stream is restored in finally,
      // even when main throws.
      System.setOut(new PrintStream(printed, true));
      try {
         game.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class)
               .invoke(null, (Object) new String[] { ticks });
      } finally {
         System.setOut(out);
      }
      return printed.toString().split("\n");
   }

   /** Calls a public method on a new instance of a game class. */
   private Object call(String className, String method, Object... arguments) throws Exception {
      Class<?> type = game.loadClass(className);
      // The first public method with that name is taken, so overloads are not told apart.
      for (Method m : type.getMethods()) {
         if (m.getName().equals(method)) {
            // The class needs a public no-argument constructor, and every call uses a new
            // instance.
            return m.invoke(type.getConstructor().newInstance(), arguments);
         }
      }
      throw new NoSuchMethodException(method);
   }

   @Test
   public void withEverythingOffTheGameComputesItsOwnValues() throws Exception {
      String[] lines = play("4");
      // fov is 70 at zoom 1, fog ends at 192 because the terrain fog is not thick, light is 0 in
      // the dark cave, and the full block gives shade 0.2 and a culled face.
      assertEquals("tick 1: fov 70.0, fog 192.0, light 0, shade 0.2, block light 0, i true, face culled true, "
            + "flying speed 0.05, may fly false, flying false, fall damage 0.0, world rebuilds 0", lines[0]);
      // By the fourth tick the player has dropped 4 × 2 = 8 blocks and lands, taking 8 − 3 = 5
      // damage.
      assertTrue(lines[3], lines[3].endsWith("fall damage 5.0, world rebuilds 0"));
   }

   @Test
   public void xrayLiftsFogShadowAndDarknessAndShowsAllSides() throws Exception {
      XRayHooks.renderXRay = true;
      // 15728880 is 0xF000F0. Fog reads 0 because renderLevel resets the end to 0 and the skipped
      // fog setup never writes it.
      assertTrue(play("1")[0].contains(
            "fog 0.0, light 15728880, shade 1.0, block light 15, i false, face culled false"));
   }

   @Test
   public void fullBrightAlsoCoversStoredPackedLight() throws Exception {
      // Reflection unboxes the Integer arguments for the int parameters.
      assertEquals(0, call("PackedLight", "pack", 0, 0));
      XRayHooks.renderXRay = true;
      assertEquals(0xF000F0, call("PackedLight", "pack", 0, 0));
   }

   @Test
   public void zoomDividesTheFieldOfView() throws Exception {
      XRayHooks.zoom = 4.0F;
      // 70 / 4 = 17.5.
      assertTrue(play("1")[0].contains("fov 17.5,"));
   }

   @Test
   public void flyGivesFlightAndSpeed() throws Exception {
      XRayHooks.fly = XRayHooks.flying = true;
      XRayHooks.flySpeed = 2.0F;
      // The test expects the default speed of 0.05 multiplied by a flySpeed of 2.
      assertTrue(play("1")[0].contains("flying speed 0.1, may fly true, flying true,"));
   }

   @Test
   public void nofallTakesNoFallDamage() throws Exception {
      XRayHooks.nofall = true;
      // Without nofall, the landing on the fourth tick would cost 5.
      assertTrue(play("4")[3].contains("fall damage 0.0,"));
   }

   @Test
   public void switchingXrayRebuildsTheWorldOnce() throws Exception {
      XRayHooks.renderXRay = true;
      String[] lines = play("3");
      // There is one rebuild after the first tick and no more afterwards, since renderXRay never
      // changes again.
      assertTrue(lines[0].endsWith("world rebuilds 1"));
      assertTrue(lines[2].endsWith("world rebuilds 1"));
   }

   @Test
   public void eachFramePicksUpEditedSettings() throws Exception {
      XRayHooksTest.writeSettings("xray=true\n");
      // The test expects the patched runTick to reach ui, which reloads the file written above.
      call("Minecraft", "runTick", 1);
      assertTrue(XRayHooks.renderXRay);
   }

   @Test
   public void optionsLoadAndSaveTheSettingsAndStoppingSavesThem() throws Exception {
      XRayHooksTest.writeSettings("zoom=4\n");
      // zoom becomes 4 only if the patched Options.load reaches XRayHooks.load.
      call("Options", "load");
      assertEquals(4.0F, XRayHooks.zoom, 0.0F);
      // reset deletes the file between steps, so each existence check can only see a new write.
      XRayHooksTest.reset();
      call("Options", "save");
      assertTrue(new File("xray.properties").exists());
      XRayHooksTest.reset();
      call("Minecraft", "stop");
      assertTrue(new File("xray.properties").exists());
   }

   @Test
   public void aCrashReportNamesTheMod() throws Exception {
      // A tick count that is not a number makes parseInt throw, so run prints a crash report
      // instead of tick lines.
      String report = String.join("\n", play("no number"));
      // (?s) lets .* cross lines. The mod's line must come directly after the time line, ahead of
      // the description.
      assertTrue(report, report.matches("(?s)---- Minecraft Crash Report ----\nTime: [^\n]+\nXRay version: 73-1182\n.*"));
   }

   @Test
   public void callsAreRedirectedToRhAndRfMethods() throws Exception {
      // Defines XRayRedirect in the game loader before either caller is loaded.
      game.loadClass("XRayRedirect");
      assertEquals("HELLO", call("RedirectCaller", "greet"));
      assertEquals(-1, call("LengthCaller", "count"));
   }
}
