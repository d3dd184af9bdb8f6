/*
 * Tests the settings file round trip, the live reload and the rebuild flag. The tests use the real
 * xray.properties in the working directory. reset is shared with XRayAgentTest, so both suites
 * start and end from the same state.
 */
package net.belrivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class XRayHooksTest {
   /** Puts the hooks back as a new game has them and removes the files a run writes. */
   public static void reset() {
      XRayHooks.settings.delete();
      new File("options.txt").delete();
      XRayHooks.renderXRay = XRayHooks.fly = XRayHooks.flying = XRayHooks.nofall = false;
      XRayHooks.flySpeed = XRayHooks.zoom = 1.0F;
      // This tick syncs the private last-seen renderXRay to false, so that later ticks flag only
      // changes the test makes. worldDirty is then cleared because this tick may have set it.
      XRayHooks.tick();
      XRayHooks.worldDirty = false;
      // Loading with no file records lastModified 0, so ui treats any file a test writes
      // afterwards as changed.
      XRayHooks.load(null);
   }

   public static void writeSettings(String text) throws IOException {
      Files.writeString(XRayHooks.settings.toPath(), text);
   }

   @Before
   @After
   public void clean() {
      reset();
   }

   @Test
   public void savedSettingsComeBackThroughLoad() {
      XRayHooks.renderXRay = XRayHooks.fly = XRayHooks.nofall = true;
      XRayHooks.flySpeed = 2.5F;
      XRayHooks.zoom = 4.0F;
      XRayHooks.save();
      // flying is cleared too, so the assertion on it checks the value read from the file.
      XRayHooks.renderXRay = XRayHooks.fly = XRayHooks.flying = XRayHooks.nofall = false;
      XRayHooks.flySpeed = XRayHooks.zoom = 1.0F;

      XRayHooks.load(null);

      assertTrue(XRayHooks.renderXRay && XRayHooks.fly && XRayHooks.nofall);
      assertFalse(XRayHooks.flying);
      assertEquals(2.5F, XRayHooks.flySpeed, 0.0F);
      assertEquals(4.0F, XRayHooks.zoom, 0.0F);
   }

   @Test
   public void uiPicksUpAnEditedFileAndKeepsWhatItLacks() throws IOException {
      // This is set in memory only, so it must survive the reload of a file that has no flySpeed
      // key.
      XRayHooks.flySpeed = 3.0F;
      writeSettings("xray=true\nzoom=4\n");

      XRayHooks.ui();

      assertTrue(XRayHooks.renderXRay);
      assertEquals(4.0F, XRayHooks.zoom, 0.0F);
      assertEquals(3.0F, XRayHooks.flySpeed, 0.0F);
   }

   @Test
   public void tickMarksTheWorldDirtyOncePerChange() {
      XRayHooks.renderXRay = true;
      XRayHooks.tick();
      assertTrue(XRayHooks.worldDirty);
      // The flag is cleared by hand, as the game would clear it, so the next tick shows that an
      // unchanged switch sets nothing.
      XRayHooks.worldDirty = false;
      XRayHooks.tick();
      assertFalse(XRayHooks.worldDirty);
      XRayHooks.renderXRay = false;
      XRayHooks.tick();
      assertTrue(XRayHooks.worldDirty);
   }
}
