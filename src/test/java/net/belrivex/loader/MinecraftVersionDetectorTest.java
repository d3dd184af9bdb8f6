/*
 * Tests version detection in four ways: on the test class path, under a launcher class loader in a
 * child JVM, from a jar built for the test, and through the normalizing of patch numbers. Jars are
 * written into a temporary folder that is made fresh for each test.
 */
package net.belrivex.loader;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

public class MinecraftVersionDetectorTest {
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   private File jar(String entry, byte[] bytes) throws IOException {
      // The name is fixed, so each test can build only one jar. TemporaryFolder.newFile throws if
      // the file already exists.
      File file = folder.newFile("game.jar");
      try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file))) {
         out.putNextEntry(new JarEntry(entry));
         out.write(bytes);
      }
      return file;
   }

   /** A v.class whose constant pool holds the version, as the game's does. */
   private static byte[] versionClass() {
      ClassWriter writer = new ClassWriter(0);
      writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC, "v", null, "java/lang/Object", null);
      // The constant-value attribute puts "1.18.2" into the constant pool without any method code.
      writer.visitField(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL, "a", "Ljava/lang/String;",
            null, "1.18.2");
      return writer.toByteArray();
   }

   @Test
   public void findsTheGameVersionOnTheClassPath() throws IOException {
      // This finds the stub v class, which is on the test class path.
      assertEquals("1.18.2", MinecraftVersionDetector.detectVersion());
   }

   /** A launcher whose own loader, and not the system one, holds the game and the mod. */
   public static final class Launcher {
      public static void main(String[] args) throws Exception {
         // The parent is the platform loader, so the game and the detector can come only from the
         // two URLs given, not from the child's system class path.
         ClassLoader loader = new URLClassLoader(new URL[] { new URL(args[0]), new URL(args[1]) },
               ClassLoader.getPlatformClassLoader());
         System.out.print(loader.loadClass("net.belrivex.loader.MinecraftVersionDetector")
               .getMethod("detectVersion").invoke(null));
      }
   }

   @Test
   public void findsTheGameVersionUnderALauncherLoader() throws Exception {
      // The stub game's v.class sits inside a jar, so its URL carries a jar: prefix and a !/ entry
      // path.
      String game = ClassLoader.getSystemResource("v.class").toString(); // jar:file:…!/v.class
      Process launcher = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
            new File(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath(),
            Launcher.class.getName(),
            MinecraftVersionDetector.class.getProtectionDomain().getCodeSource().getLocation().toString(),
            game.substring(4, game.indexOf("!/"))).redirectErrorStream(true).start();
      // Output and errors are merged, so any stack trace in the child makes the comparison fail.
      assertEquals("1.18.2", new String(launcher.getInputStream().readAllBytes()));
   }

   @Test
   public void readsTheVersionFromAJar() throws IOException {
      assertEquals("1.18.2", MinecraftVersionDetector.detectVersionFromJar(jar("v.class", versionClass())));
   }

   @Test
   public void aJarWithoutVersionClassGivesEmpty() throws IOException {
      // The same class stored under another entry name gives "", so the lookup goes by the entry
      // name and not by the contents.
      assertEquals("", MinecraftVersionDetector.detectVersionFromJar(jar("w.class", versionClass())));
   }

   @Test(expected = IOException.class)
   public void aVersionClassWithABadHeaderThrows() throws IOException {
      // These are bytes whose leading four are not a class-file header.
      MinecraftVersionDetector.detectVersionFromJar(jar("v.class", new byte[] { 1, 2, 3, 4, 0, 0, 0, 61 }));
   }

   @Test
   public void normalizesPatchVersions() {
      // Only the patch number changes: 1.8.7 maps to 1.8.4, while 1.18.2 stays as it is.
      assertEquals("1.8.4", MinecraftVersionDetector.normalizeVersion("1.8.7"));
      assertEquals("1.18.2", MinecraftVersionDetector.normalizeVersion("1.18.2"));
   }
}
