package dlb;

import org.objectweb.asm.Type;

/**
 * Holds an ASM {@link Type} (a final class) under the short name the transformer was written
 * against; nothing more.
 */
public final class cS {
   private final Type type;

   private cS(Type type) {
      this.type = type;
   }

   /** The internal name of a class. */
   public static String p(Class<?> type) {
      return Type.getInternalName(type);
   }

   /** The type of a descriptor. */
   public static cS W(String descriptor) {
      return new cS(Type.getType(descriptor));
   }

   /** This type's internal name. */
   public String cE() {
      return this.type.getInternalName();
   }
}
