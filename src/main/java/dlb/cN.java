package dlb;

import org.objectweb.asm.Opcodes;

/**
 * ASM's {@link Opcodes} under the short name the transformer was written against; nothing more.
 */
public interface cN extends Opcodes {
}
