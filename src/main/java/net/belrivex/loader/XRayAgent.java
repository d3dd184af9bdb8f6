/*
 * Installs the mod as a Java agent. premain normalizes the detected game version and returns
 * without patching when that version is not supported. Otherwise it registers a transformer, and
 * every class loaded afterwards has its bytes read by ASM, rewritten through XRayClassTransformer
 * and returned. transform is public, so tests can patch class bytes without an agent.
 */
package net.belrivex.loader;

import java.io.IOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;

/**
 * Starts the mod: added to the game's JVM with -javaagent, it checks the game's version and then
 * passes every class the game loads through XRayClassTransformer.
 */
public final class XRayAgent {
   private XRayAgent() {
   }

   public static void premain(String arguments, Instrumentation instrumentation) throws IOException {
      // An unsupported version leaves the game running unpatched rather than stopping it.
      String version = MinecraftVersionDetector.normalizeVersion(MinecraftVersionDetector.detectVersion());
      if (!MinecraftVersionDetector.supportedVersions.contains(version)) {
         System.err.println("XRay: Minecraft version \"" + version + "\" is not supported; nothing is patched");
         return;
      }
      System.out.println("XRay: patching Minecraft " + version);
      instrumentation.addTransformer(new ClassFileTransformer() {
         @Override
         public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
                                 ProtectionDomain protectionDomain, byte[] classfileBuffer) {
            // Loader, class name, domain and the class being redefined are all ignored, so every
            // class gets the same treatment.
            return XRayAgent.transform(classfileBuffer);
         }
      });
   }

   public static byte[] transform(byte[] classfile) {
      ClassReader reader = new ClassReader(classfile);
      // COMPUTE_MAXS has ASM recompute the maximum stack and local sizes after the edits, but not
      // the stack map frames.
      ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
      reader.accept(new XRayClassTransformer(writer), 0);
      return writer.toByteArray();
   }
}
