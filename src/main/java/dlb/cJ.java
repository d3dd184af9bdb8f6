package dlb;

import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;

/**
 * ASM's {@link MethodVisitor} under the short names the transformer was written against; nothing
 * more. Each visitX calls its short name, and the short name's default hands the instruction on to
 * the next visitor. Labels must be {@link cH}s: the agent's ClassReader reads them so.
 */
public class cJ extends MethodVisitor {
   /** The next visitor, when it is a cJ. */
   protected cJ mE;

   public cJ(int api, MethodVisitor methodVisitor) {
      super(api, methodVisitor);
      if (methodVisitor instanceof cJ) {
         this.mE = (cJ) methodVisitor;
      }
   }

   @Override
   public final void visitCode() {
      this.bE();
   }

   public void bE() {
      super.visitCode();
   }

   @Override
   public final void visitInsn(int opcode) {
      this.q(opcode);
   }

   public void q(int opcode) {
      super.visitInsn(opcode);
   }

   @Override
   public final void visitIntInsn(int opcode, int operand) {
      this.c(opcode, operand);
   }

   public void c(int opcode, int operand) {
      super.visitIntInsn(opcode, operand);
   }

   @Override
   public final void visitVarInsn(int opcode, int var) {
      this.b(opcode, var);
   }

   public void b(int opcode, int var) {
      super.visitVarInsn(opcode, var);
   }

   @Override
   public final void visitTypeInsn(int opcode, String type) {
      this.b(opcode, type);
   }

   public void b(int opcode, String type) {
      super.visitTypeInsn(opcode, type);
   }

   @Override
   public final void visitFieldInsn(int opcode, String owner, String name, String descriptor) {
      this.a(opcode, owner, name, descriptor);
   }

   public void a(int opcode, String owner, String name, String descriptor) {
      super.visitFieldInsn(opcode, owner, name, descriptor);
   }

   @Override
   public final void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean isInterface) {
      this.a(opcode, owner, name, descriptor, isInterface);
   }

   public void a(int opcode, String owner, String name, String descriptor, boolean isInterface) {
      super.visitMethodInsn(opcode, owner, name, descriptor, isInterface);
   }

   @Override
   public final void visitInvokeDynamicInsn(String name, String descriptor, Handle bootstrap, Object... arguments) {
      this.a(name, descriptor, new cF(bootstrap), arguments);
   }

   public void a(String name, String descriptor, cF bootstrap, Object... arguments) {
      super.visitInvokeDynamicInsn(name, descriptor, bootstrap.handle, arguments);
   }

   @Override
   public final void visitJumpInsn(int opcode, Label label) {
      this.a(opcode, (cH) label);
   }

   public void a(int opcode, cH label) {
      super.visitJumpInsn(opcode, label);
   }

   @Override
   public final void visitLabel(Label label) {
      this.c((cH) label);
   }

   public void c(cH label) {
      super.visitLabel(label);
   }

   @Override
   public final void visitLdcInsn(Object value) {
      this.p(value);
   }

   public void p(Object value) {
      super.visitLdcInsn(value);
   }

   @Override
   public final void visitIincInsn(int var, int increment) {
      this.d(var, increment);
   }

   public void d(int var, int increment) {
      super.visitIincInsn(var, increment);
   }

   @Override
   public final void visitFrame(int type, int numLocal, Object[] local, int numStack, Object[] stack) {
      this.a(type, numLocal, local, numStack, stack);
   }

   public void a(int type, int numLocal, Object[] local, int numStack, Object[] stack) {
      super.visitFrame(type, numLocal, local, numStack, stack);
   }
}
