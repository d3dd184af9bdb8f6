package dlb;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;

/**
 * ASM's {@link ClassVisitor} under the short name the transformer was written against; nothing
 * more. What the next visitor returns for a field or method comes back under the short names.
 */
public class cv extends ClassVisitor {
   public cv(int api, ClassVisitor classVisitor) {
      super(api, classVisitor);
   }

   @Override
   public cC visitField(int access, String name, String descriptor, String signature, Object value) {
      return new cC(this.api, super.visitField(access, name, descriptor, signature, value));
   }

   @Override
   public cJ visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
      MethodVisitor next = super.visitMethod(access, name, descriptor, signature, exceptions);
      return next instanceof cJ ? (cJ) next : new cJ(this.api, next);
   }
}
