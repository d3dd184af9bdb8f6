package dlb;

import org.objectweb.asm.FieldVisitor;

/**
 * ASM's {@link FieldVisitor} under the short name the transformer was written against; nothing more.
 */
public class cC extends FieldVisitor {
   public cC(int api, FieldVisitor fieldVisitor) {
      super(api, fieldVisitor);
   }
}
