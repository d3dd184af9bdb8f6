/*
 * Holds the mod's switches as shared static state, together with the small functions the patched
 * game calls to read them. Each render hook passes the game's own value through unchanged, except
 * while renderXRay is set: then it substitutes full light, no shade or a false flag. load and save
 * move the switches to and from a properties file. ui reloads that file when its modification time
 * differs from the one recorded at the last read or write. tick turns each change of renderXRay
 * into a single worldDirty flag.
 */
package net.belrivex;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

/**
 * What the patched game calls. The switches live in xray.properties in the game directory, keys
 * xray, fly, flying, flySpeed, nofall and zoom; the file is read when the game loads its options
 * and again whenever it changes while the game runs.
 */
public final class XRayHooks {
   public static boolean renderXRay;
   public static boolean fly;
   public static boolean flying;
   public static boolean nofall;
   /** Set when renderXRay changed since the last tick; the patched game rebuilds its world and clears it. */
   public static boolean worldDirty;
   /** Written and read by the patched code only. */
   public static boolean flying_;
   public static boolean ground_;
   public static float flySpeed = 1.0F;
   public static float zoom = 1.0F;

   /**
    * This is a relative path, so it resolves against the JVM's working directory.
    */
   static final File settings = new File("xray.properties");
   /** The settings file's modification time when it was last read. */
   private static long lastRead;
   /**
    * Holds renderXRay as it was at the previous tick. It starts false, so a game that loads with
    * x-ray on gets one rebuild on its first tick.
    */
   private static boolean lastRenderXRay;

   private XRayHooks() {
   }

   public static float renderNoShadow(float shade) {
      return renderXRay ? 1.0F : shade;
   }

   /** Block and sky light 15 while x-ray is on. */
   public static int renderFullBright(int packedLight) {
      // 0xF000F0 puts 15 in bits 4 to 7 and in bits 20 to 23, the same layout that sky << 20 |
      // block << 4 produces.
      return renderXRay ? 0xF000F0 : packedLight;
   }

   public static int changeGetBlockLightLevel(int level) {
      return renderXRay ? 15 : level;
   }

   /**
    * This hook and renderAllSides give false whenever x-ray is on, and otherwise pass the game's
    * flag through.
    */
   public static boolean renderXRay(boolean value) {
      return !renderXRay && value;
   }

   public static boolean renderAllSides(boolean value) {
      return !renderXRay && value;
   }

   public static void save() {
      Properties properties = new Properties();
      properties.setProperty("xray", String.valueOf(renderXRay));
      properties.setProperty("fly", String.valueOf(fly));
      properties.setProperty("flying", String.valueOf(flying));
      properties.setProperty("flySpeed", String.valueOf(flySpeed));
      properties.setProperty("nofall", String.valueOf(nofall));
      properties.setProperty("zoom", String.valueOf(zoom));
      try (Writer writer = new FileWriter(settings)) {
         properties.store(writer, "XRay settings");
      } catch (IOException e) {
         System.err.println("XRay: could not save " + settings + ": " + e);
      }
      // Recording the time of this write keeps the next ui call from reloading the file just
      // written. The time is recorded even when the write failed.
      lastRead = settings.lastModified();
   }

   /** Reads the settings file when it exists; a key it lacks keeps its value. */
   public static void load(Object options) {
      // The time is recorded before the existence check. A missing file gives lastModified 0, so
      // ui does not reload on every frame until a file appears.
      lastRead = settings.lastModified();
      if (!settings.exists()) {
         return;
      }
      Properties properties = new Properties();
      try (Reader reader = new FileReader(settings)) {
         properties.load(reader);
         // Each key's current value is its default, so a missing key keeps its value. Any text
         // other than true (in any case) reads as false.
         renderXRay = Boolean.parseBoolean(properties.getProperty("xray", String.valueOf(renderXRay)));
         fly = Boolean.parseBoolean(properties.getProperty("fly", String.valueOf(fly)));
         flying = Boolean.parseBoolean(properties.getProperty("flying", String.valueOf(flying)));
         flySpeed = Float.parseFloat(properties.getProperty("flySpeed", String.valueOf(flySpeed)));
         nofall = Boolean.parseBoolean(properties.getProperty("nofall", String.valueOf(nofall)));
         zoom = Float.parseFloat(properties.getProperty("zoom", String.valueOf(zoom)));
      } catch (IOException | NumberFormatException e) {
         System.err.println("XRay: could not read " + settings + ": " + e);
      }
   }

   /** Every frame: picks up an edited settings file. */
   public static void ui() {
      if (settings.lastModified() != lastRead) {
         load(null);
      }
   }

   /** Every tick. */
   public static void tick() {
      if (renderXRay != lastRenderXRay) {
         lastRenderXRay = renderXRay;
         worldDirty = true;
      }
   }
}
