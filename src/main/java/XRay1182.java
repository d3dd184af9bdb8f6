/*
 * Static hooks that the patched game calls in place of its own code. The field of view is divided
 * by the zoom, and fog setup is skipped while x-ray is on.
 */
import net.belrivex.XRayHooks;

/**
 * What the patched 1.18.2 game calls for zoom and fog.
 */
public final class XRay1182 {
   private XRay1182() {
   }

   public static double modifyFovForZoom(double fov) {
      // A zoom of 4 turns a 70 degree view into 17.5.
      return fov / XRayHooks.zoom;
   }

   /** Sets up the game's fog, except while x-ray is on: then there is none. */
   public static void setupFog(dyb camera, eqk.a mode, float distance, boolean thick) {
      if (!XRayHooks.renderXRay) {
         eqk.a(camera, mode, distance, thick);
      }
   }

   public static void setupFog(dyb camera, eqk.a mode, float distance, boolean thick, float partialTick) {
      if (!XRayHooks.renderXRay) {
         eqk.a(camera, mode, distance, thick, partialTick);
      }
   }
}
