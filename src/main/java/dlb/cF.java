package dlb;

import org.objectweb.asm.Handle;

/**
 * Holds an ASM {@link Handle} (a final class) under the short name the transformer was written
 * against; nothing more.
 */
public final class cF {
   final Handle handle;

   cF(Handle handle) {
      this.handle = handle;
   }
}
