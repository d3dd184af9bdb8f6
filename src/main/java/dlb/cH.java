package dlb;

import org.objectweb.asm.Label;

/**
 * ASM's {@link Label} under the short name the transformer was written against; nothing more.
 */
public class cH extends Label {
}
