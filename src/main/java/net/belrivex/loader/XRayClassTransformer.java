/*
 * Rewrites client classes with ASM as they pass through a ClassVisitor, inserting static calls
 * into XRayHooks and into a class named XRay1182. visit and visitField record the class name,
 * superclass and field descriptors, which the method visitors read later. visitMethod either
 * records an rh_ or rf_ method of an XRay-prefixed class in static fields, or wraps the method in
 * a chain of visitors. Each visitor in the chain watches for fixed instruction sequences,
 * constants, owners or descriptors and emits extra bytecode where they match. The rh_ and rf_
 * fields are static and shared, so a hook class has to be visited before the classes whose calls
 * it redirects.
 */
package net.belrivex.loader;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import java.util.HashMap;
import java.util.Map;

import net.belrivex.XRayHooks;

public final class XRayClassTransformer extends ClassVisitor implements Opcodes {
   // Patterns
   static final Object[] noShadowPattern = new Object[] { IFEQ, LDC, 0.2F, GOTO, FCONST_1, FRETURN };
   static final Object[] fullBrightPattern = new Object[] { ILOAD, BIPUSH, 20, ISHL, ILOAD, ICONST_4, ISHL, IOR, IRETURN };
   static final Object[] fullBrightAltPattern = new Object[] { ILOAD, BIPUSH, 20, ISHL, ILOAD, ICONST_4, ISHL, IOR, ISTORE };
   static final Object[] saveStatePattern = new Object[] { LDC, "version:", INVOKEVIRTUAL };
   static final Object[] loadStatePattern = new Object[] { LDC, "graphicsMode", INVOKEVIRTUAL };
   /**
    * matchOpcode has no action for the sixth pattern, so completing it only resets its cursor.
    */
   static final Object[] placeholderPattern = new Object[] { NOP, NOP, NOP };
   // Names
   static final String hookClassName = Type.getInternalName(XRayHooks.class);
   /**
    * These stay null until visitMethod meets an rh_ method. Until then the hook-name tests in
    * visitMethod fail, and CallRedirectVisitor's equals against a null prefix is false.
    */
   static String xrayOwner;
   static String xrayMethodName;
   static String xrayMethodDesc;
   static String xrayCallDescPrefix;
   static String xrayHookName;
   private static String reservedHookOwner;
   private static String reservedHookName;
   String className;
   String superClassName;
   /**
    * Holds field name to descriptor for the current class. ASM's ClassReader visits fields before
    * methods, so TickHookVisitor can read the entry for "f" here.
    */
   Map<String, String> fieldDescriptors = new HashMap<>();
   static String fogOwner;
   static String fogMethodName;
   static String fogMethodDesc;
   static String fogCallDescPrefix;
   private static String fogHookName;

   public XRayClassTransformer(ClassVisitor cv) {
      super(ASM9, cv);
   }

   @Override
   public final void visit(int version, int access, String name, String signature, String superName,
                           String[] interfaces) {
      this.className = name;
      this.superClassName = superName;
      super.visit(version, access, name, signature, superName, interfaces);
   }

   @Override
   public final FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
      this.fieldDescriptors.put(name, descriptor);
      return super.visitField(access, name, descriptor, signature, value);
   }

   @Override
   public final MethodVisitor visitMethod(int access, String name, String descriptor, String signature,
                                          String[] exceptions) {
      MethodVisitor mv = super.visitMethod(access, name, descriptor, signature, exceptions);
      // An abstract method has no body to patch.
      if ((access & ACC_ABSTRACT) != 0) {
         return mv;

         // method call redirection hooks
      } else if (name.startsWith("rh_") && this.className.startsWith("XRay")) {
         xrayOwner = this.className;
         xrayMethodName = name;
         xrayMethodDesc = descriptor;
         // Only the text after the first ';' is kept, which drops the first object parameter:
         // "(LFoo;I)V" gives "(I)V". Any call whose descriptor equals this value is later replaced
         // by a call to the recorded method.
         xrayCallDescPrefix = "(" + descriptor.substring(descriptor.indexOf(';') + 1);
         // Removing the three-character prefix gives a class name: rh_Foo yields Foo, which is
         // compared below with className and superClassName.
         xrayHookName = name.substring(3);
         return mv;

         // same, for rf_ hooks
      } else if (name.startsWith("rf_") && this.className.startsWith("XRay")) {
         fogOwner = this.className;
         fogMethodName = name;
         fogMethodDesc = descriptor;
         fogCallDescPrefix = "(" + descriptor.substring(descriptor.indexOf(';') + 1);
         fogHookName = name.substring(3);
         return mv;

         // otherwise wrap with the patching visitors
      } else {
         // Only classes with that name, or that directly extend it, get call redirection.
         if (this.className.equals(xrayHookName) || this.superClassName.equals(xrayHookName)
                 || this.className.equals(fogHookName) || this.superClassName.equals(fogHookName)) {
            mv = new CallRedirectVisitor(mv);
         }
         if (this.className.equals("cou$a") && name.equals("i") && descriptor.equals("(Lcab;Lgj;)Z")) {
            mv = new RenderXRayVisitor(mv);
         }
         if (this.className.equals("eql") && name.equals("a") && descriptor.equals("(Ldyb;FZ)D")) {
            mv = new FovZoomVisitor(mv);
         }
         // Events reach TickHookVisitor first, then FlyHook, FogSetup, CrashReport, LightLevel and
         // PatternMatching, then any of FovZoom, RenderXRay and CallRedirect. Code that an outer
         // visitor emits through mv is seen by every visitor inside it.
         return new TickHookVisitor(this, new FlyHookVisitor(
                 new FogSetupVisitor(new CrashReportVisitor(new LightLevelVisitor(new PatternMatchingVisitor(this, mv, name))))));
      }
   }

   /**
    * Triggers only when dstore 4 directly follows dmul among visitInsn and visitVarInsn calls; other
    * instruction kinds leave the state as it is.
    */
   final class FovZoomVisitor extends MethodVisitor implements Opcodes {
      // After "dmul; dstore 4" adds "local4 = XRay1182.modifyFovForZoom(local4);"
      private int opcodeState = 0;

      public FovZoomVisitor(MethodVisitor mv) {
         super(ASM9, mv);
      }

      @Override
      public void visitInsn(int opcode) {
         // Any zero-operand instruction other than DMUL clears the state, so dmul has to be the
         // last such instruction before dstore 4.
         mv.visitInsn(opcode);
         if (opcode == DMUL) {
            this.opcodeState = 1;
         } else {
            this.opcodeState = 0;
         }
      }

      @Override
      public void visitVarInsn(int opcode, int operand) {
         mv.visitVarInsn(opcode, operand);
         if (this.opcodeState == 1 && opcode == DSTORE && operand == 4) {
            // Reloads local 4, passes it through modifyFovForZoom (D)D and stores it back, so the
            // rest of the method sees the changed value.
            mv.visitVarInsn(DLOAD, 4);
            mv.visitMethodInsn(INVOKESTATIC, "XRay1182", "modifyFovForZoom", "(D)D", false);
            mv.visitVarInsn(DSTORE, 4);
         }
         // Every variable instruction clears the state, including the dstore that triggered the
         // insertion.
         this.opcodeState = 0;
      }
   }

   final class PatternMatchingVisitor extends MethodVisitor {
      private XRayClassTransformer outer;
      private final Object[][] patternTable;
      /**
       * Each of the six patterns has its own cursor into patternTable, and every instruction
       * advances or resets all six independently.
       */
      private int[] patternPositions;
      private boolean savePending;
      private String matchedOwner;
      private String matchedName;
      private String methodName;

      PatternMatchingVisitor(XRayClassTransformer outer, MethodVisitor mv, String name) {
         super(ASM9, mv);
         this.outer = outer;
         this.methodName = name;
         this.patternTable = new Object[][] { noShadowPattern, fullBrightPattern, fullBrightAltPattern,
                 saveStatePattern, loadStatePattern, placeholderPattern };
         this.patternPositions = new int[6];
      }

      private void matchOpcode(int opcode) {
         for (int p = 0; p < 6; ++p) {

            if (((Integer) this.patternTable[p][this.patternPositions[p]]).intValue() == opcode) {
               ++this.patternPositions[p];
               if (this.patternPositions[p] == this.patternTable[p].length) {
                  this.patternPositions[p] = 0;
                  if (p == 0) { // noShadow
                     mv.visitMethodInsn(INVOKESTATIC, XRayClassTransformer.hookClassName, "renderNoShadow", "(F)F", false);
                  } else if (p == 1) { // fullBright
                     mv.visitMethodInsn(INVOKESTATIC, XRayClassTransformer.hookClassName, "renderFullBright", "(I)I", false);
                  } else if (p == 2) { // fullBright
                     mv.visitMethodInsn(INVOKESTATIC, XRayClassTransformer.hookClassName, "renderFullBright", "(I)I", false);
                  } else if (p == 3) { // saveState
                     mv.visitMethodInsn(INVOKESTATIC, XRayClassTransformer.hookClassName, "save", "()V", false);
                  } else if (p == 4) { // loadState
                     // Pushes this as the Object argument to load, ahead of the INVOKEVIRTUAL that
                     // ends the pattern.
                     mv.visitVarInsn(ALOAD, 0);
                     mv.visitMethodInsn(INVOKESTATIC, XRayClassTransformer.hookClassName, "load", "(Ljava/lang/Object;)V", false);
                  }
               }
            } else if (((Integer) this.patternTable[p][this.patternPositions[p]]).intValue() == -1
                    && (((Integer) this.patternTable[p][this.patternPositions[p] + 1]).intValue() == opcode
                    || ((Integer) this.patternTable[p][this.patternPositions[p] + 2]).intValue() == opcode)) {
               // A -1 slot accepts either of the next two entries and skips past both
               // alternatives. A -2 slot advances by 2 or 3, depending on which alternative
               // matched.
               this.patternPositions[p] += 3;
            } else if (((Integer) this.patternTable[p][this.patternPositions[p]]).intValue() == -2) {
               if (((Integer) this.patternTable[p][this.patternPositions[p] + 1]).intValue() == opcode) {
                  this.patternPositions[p] += 2;
               } else if (((Integer) this.patternTable[p][this.patternPositions[p] + 2]).intValue() == opcode) {
                  this.patternPositions[p] += 3;
               } else {
                  this.patternPositions[p] = 0;
               }
            } else {
               // Any other opcode sends the cursor back to the start of its pattern.
               this.patternPositions[p] = 0;
            }
         }
      }

      /**
       * A matching opcode advances one slot, and for the listed opcodes the operand must then
       * equal the next slot. A pattern that becomes complete here, or fails, is reset to 0 without
       * emitting a hook. So hooks fire only when a plain, variable, method or jump instruction
       * ends a pattern.
       */
      private void matchOperand(int opcode, Object operand) {
         for (int p = 0; p < 6; ++p) {
            if (((Integer) this.patternTable[p][this.patternPositions[p]]).intValue() == opcode) {
               ++this.patternPositions[p];
               switch (opcode) {
                  case BIPUSH:
                  case SIPUSH:
                  case LDC:
                  case NEWARRAY:
                     if (operand.equals(this.patternTable[p][this.patternPositions[p]])) {
                        ++this.patternPositions[p];
                     } else {
                        this.patternPositions[p] = 0;
                     }
                     break;

                  default:
                     break;
               }
               if (this.patternPositions[p] != this.patternTable[p].length) {
                  continue;
               }
            }
            this.patternPositions[p] = 0;
         }
      }

      @Override
      public final void visitInsn(int opcode) {
         this.matchOpcode(opcode);
         super.visitInsn(opcode);
      }

      @Override
      public final void visitIntInsn(int opcode, int operand) {
         // The operand is boxed as an Integer so that equals can match table entries such as the
         // boxed 20.
         this.matchOperand(opcode, Integer.valueOf(operand));
         super.visitIntInsn(opcode, operand);
      }

      @Override
      public final void visitVarInsn(int opcode, int operand) {
         this.matchOpcode(opcode);
         super.visitVarInsn(opcode, operand);
      }

      @Override
      public final void visitTypeInsn(int opcode, String type) {
         this.matchOpcode(opcode);
         super.visitTypeInsn(opcode, type);
      }

      @Override
      public final void visitFieldInsn(int opcode, String owner, String name, String descriptor) {
         this.matchOpcode(opcode);
         super.visitFieldInsn(opcode, owner, name, descriptor);
      }

      @Override
      public final void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean itf) {
         this.matchOpcode(opcode);
         super.visitMethodInsn(opcode, owner, name, descriptor, itf);
         this.matchedOwner = owner;
         this.matchedName = name;
         // savePending is armed by the "Stopping!" constant. The first later call taking a single
         // String gets a save() call right after it, and then the flag clears.
         if (this.savePending && descriptor.equals("(Ljava/lang/String;)V")) {
            mv.visitMethodInsn(INVOKESTATIC, XRayClassTransformer.hookClassName, "save", "()V", false);
            this.savePending = false;
         }
         // The boolean from cov's l or isCacheOpaqueCube ()Z goes through renderXRay inside the
         // recorded rh_ class or its subclasses, and through renderAllSides everywhere else.
         if (owner.equals("cov") &&
                 (name.equals("l") || name.equals("isCacheOpaqueCube")) &&
                 descriptor.equals("()Z")) {
            mv.visitMethodInsn(INVOKESTATIC, XRayClassTransformer.hookClassName,
                    this.outer.className.equals(XRayClassTransformer.xrayHookName)
                            || this.outer.superClassName.equals(XRayClassTransformer.xrayHookName) ? "renderXRay" : "renderAllSides",
                    "(Z)Z", false);
         }
      }

      @Override
      public final void visitInvokeDynamicInsn(String name, String descriptor, Handle bootstrap, Object... bootstrapArguments) {
         // invokedynamic arrives here without an opcode.
         this.matchOpcode(INVOKEDYNAMIC);
         super.visitInvokeDynamicInsn(name, descriptor, bootstrap, bootstrapArguments);
      }

      @Override
      public final void visitJumpInsn(int opcode, Label label) {
         this.matchOpcode(opcode);
         super.visitJumpInsn(opcode, label);
      }

      @Override
      public final void visitLdcInsn(Object value) {
         if (value.equals("Stopping!")) {
            this.savePending = true;
         }
         // LDC constants go through matchOperand, so 0.2F, "version:" and "graphicsMode" are
         // compared with equals against the loaded value.
         this.matchOperand(LDC, value);
         super.visitLdcInsn(value);
      }

      @Override
      public final void visitIincInsn(int var, int increment) {
         this.matchOpcode(IINC);
         super.visitIincInsn(var, increment);
      }
   }

   final class CallRedirectVisitor extends MethodVisitor implements Opcodes {
      CallRedirectVisitor(MethodVisitor mv) {
         super(ASM9, mv);
      }

      @Override
      public final void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean itf) {
         // Only the descriptor decides: a call with any owner or name whose descriptor equals a
         // recorded prefix becomes an INVOKESTATIC of that hook, and the original call is not
         // emitted.
         if (descriptor.equals(xrayCallDescPrefix)) {
            mv.visitMethodInsn(INVOKESTATIC, xrayOwner, xrayMethodName, xrayMethodDesc, false);
         } else if (descriptor.equals(fogCallDescPrefix)) {
            mv.visitMethodInsn(INVOKESTATIC, fogOwner, fogMethodName, fogMethodDesc, false);
         } else {
            mv.visitMethodInsn(opcode, owner, name, descriptor, itf);
         }
      }
   }

   final class FogSetupVisitor extends MethodVisitor implements Opcodes {
      // After the "sky" and "fog" strings and two more calls, the next call
      // is replaced with XRay1182.setupFog when its descriptor matches
      private int skyFogState = 0;

      public FogSetupVisitor(MethodVisitor mv) {
         super(ASM9, mv);
      }

      @Override
      public final void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean itf) {
         // State 4 is reached by "sky", then "fog", then two calls that pass through unchanged.
         // The next call ends the sequence and becomes setupFog with the same descriptor when its
         // descriptor is one of the two listed.
         if (this.skyFogState == 4) {
            this.skyFogState = 0;
            if (descriptor.equals("(Ldyb;Leqk$a;FZ)V")) {
               mv.visitMethodInsn(INVOKESTATIC, "XRay1182", "setupFog", "(Ldyb;Leqk$a;FZ)V", false);
            } else if (descriptor.equals("(Ldyb;Leqk$a;FZF)V")) {
               mv.visitMethodInsn(INVOKESTATIC, "XRay1182", "setupFog", "(Ldyb;Leqk$a;FZF)V", false);
            }
         } else {                         // pass through, keep track
            if (this.skyFogState == 2) {
               this.skyFogState = 3;
            } else if (this.skyFogState == 3) {
               this.skyFogState = 4;
            }
            mv.visitMethodInsn(opcode, owner, name, descriptor, itf);
         }
      }

      @Override
      public final void visitLdcInsn(Object value) {
         mv.visitLdcInsn(value);
         // A "sky" restarts the sequence at any time. Other constants between "sky" and "fog"
         // leave state 1 unchanged.
         if (value.equals("sky")) {
            this.skyFogState = 1;
         } else if (this.skyFogState == 1 && value.equals("fog")) {
            this.skyFogState = 2;
         }
      }
   }

   final class TickHookVisitor extends MethodVisitor {
      private int tickState;
      private XRayClassTransformer outer;

      public TickHookVisitor(XRayClassTransformer outer, MethodVisitor mv) {
         super(ASM9, mv);
         this.outer = outer;
         this.tickState = 0;
      }

      @Override
      public final void visitVarInsn(int opcode, int var) {
         // aload 0 in state 3 moves to 4. A variable instruction on any other local while in 4
         // drops back to 3, so the target call must follow aload 0 without other locals in
         // between.
         if (this.tickState == 3
                 && opcode == ALOAD
                 && var == 0) {
            this.tickState = 4;
         }

         if (this.tickState == 4
                 && var != 0) { // another local loaded in between
            this.tickState = 3;
         }
         mv.visitVarInsn(opcode, var);
      }

      @Override
      public final void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean itf) {
         super.visitMethodInsn(opcode, owner, name, descriptor, itf);

         // Sequence: a call to ad.c sets 1, the constant "tick" sets 2, the next jump sets 3,
         // aload 0 sets 4, and an INVOKEVIRTUAL on the current class then triggers the insertion.
         if (owner.equals("ad") && name.equals("c")) {
            this.tickState = 1;
         }
         // Find where to inject the call to tick
         if (this.tickState == 4
                 && opcode == INVOKEVIRTUAL
                 && owner.equals(this.outer.className)) {
            this.tickState = 0;

            // Calls tick(). If worldDirty is set, it then calls f() on this.f and clears
            // worldDirty. Type.getType turns the recorded descriptor "Lxyz;" into the owner "xyz".
            // F_SAME fits at l0 because the stack and locals match on both paths.
            mv.visitMethodInsn(INVOKESTATIC, XRayClassTransformer.hookClassName, "tick", "()V", false);
            Label l0 = new Label();
            mv.visitFieldInsn(GETSTATIC, XRayClassTransformer.hookClassName, "worldDirty", "Z");
            mv.visitJumpInsn(IFEQ, l0);
            mv.visitVarInsn(ALOAD, 0);
            mv.visitFieldInsn(GETFIELD, this.outer.className, "f", this.outer.fieldDescriptors.get("f"));
            mv.visitMethodInsn(INVOKEVIRTUAL, Type.getType(this.outer.fieldDescriptors.get("f")).getInternalName(), "f", "()V", false);
            mv.visitInsn(ICONST_0);
            mv.visitFieldInsn(PUTSTATIC, XRayClassTransformer.hookClassName, "worldDirty", "Z");
            mv.visitLabel(l0);
            mv.visitFrame(F_SAME, 0, null, 0, null);
         }

         // State 22 starts with a "gui" constant seen in state 0 and ends at the next dzq.a
         // (Ldtm;F)V call, after which ui() runs. Any other constant in between resets to 0.
         if (this.tickState == 22
                 && owner.equals("dzq")
                 && name.equals("a")
                 && descriptor.equals("(Ldtm;F)V")) {
            this.tickState = 0;
            mv.visitMethodInsn(INVOKESTATIC, XRayClassTransformer.hookClassName, "ui", "()V", false);
         }
      }

      @Override
      public final void visitJumpInsn(int opcode, Label label) {
         if (this.tickState == 2) {
            this.tickState = 3;
         }
         mv.visitJumpInsn(opcode, label);
      }

      @Override
      public final void visitLdcInsn(Object value) {
         if (this.tickState == 1 && value.equals("tick")) {
            this.tickState = 2;
         } else if (this.tickState == 0 && value.equals("gui")) {
            this.tickState = 22;
         } else if (this.tickState == 1
                 && value.equals("scheduledExecutables")) { // to read up to "tick"
            // "scheduledExecutables" may appear between the ad.c call and "tick" without breaking
            // the sequence. "clientTick" likewise keeps state 4.
            this.tickState = 1;
         } else if (this.tickState == 4
                 && value.equals("clientTick")) {
            this.tickState = 4;
         } else {
            this.tickState = 0;
         }
         mv.visitLdcInsn(value);
      }
   }

   /**
    * previousWasLoadThis changes only on visitVarInsn calls, so other instructions between aload 0 and
    * getfield keep it set.
    */
   final class FlyHookVisitor extends MethodVisitor implements Opcodes {
      // methods for recording and caching flight state
      private boolean previousWasLoadThis = false;

      public FlyHookVisitor(MethodVisitor mv) {
         super(ASM9, mv);
      }

      @Override
      public final void visitVarInsn(int opcode, int operand) {
         mv.visitVarInsn(opcode, operand);
         // Only aload 0 sets the flag, and any other variable instruction clears it.
         this.previousWasLoadThis = opcode == ALOAD && operand == 0;
      }

      @Override
      public final void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean itf) {
         mv.visitMethodInsn(opcode, owner, name, descriptor, itf);
         if (owner.equals("bog") && name.equals("a") && descriptor.equals("()F")) {
            // Multiply the returned speed by the hook's flySpeed
            mv.visitFieldInsn(GETSTATIC, XRayClassTransformer.hookClassName, "flySpeed", "F");
            // Leaves the returned speed times flySpeed on the stack; for example, 0.05 with
            // flySpeed 2.0 gives 0.1.
            mv.visitInsn(FMUL);
         }
      }

      @Override
      public final void visitFieldInsn(int opcode, String owner, String name, String descriptor) {
         mv.visitFieldInsn(opcode, owner, name, descriptor);

         if (this.previousWasLoadThis && opcode == GETFIELD) { // right after aload 0
            if (owner.equals("bog")) {
               if (name.equals("b")) {
                  // or with the hook's flying flag, keep a copy in flying_
                  mv.visitFieldInsn(GETSTATIC, XRayClassTransformer.hookClassName, "flying", "Z");
                  // The combined value is stored in flying_ and reloaded, so the original code
                  // still finds it on the stack.
                  mv.visitInsn(IOR);
                  mv.visitFieldInsn(PUTSTATIC, XRayClassTransformer.hookClassName, "flying_", "Z");

                  mv.visitFieldInsn(GETSTATIC, XRayClassTransformer.hookClassName, "flying_", "Z");
               }
               if (name.equals("c")) {
                  // or with the hook's fly flag
                  mv.visitFieldInsn(GETSTATIC, XRayClassTransformer.hookClassName, "fly", "Z");
                  mv.visitInsn(IOR);
               }
            }
         }

         // Not tied to aload 0: any GETFIELD of f on an owner starting with "wb" qualifies.
         // ground_ keeps the value from before nofall is or'ed in.
         if (opcode == GETFIELD
                 && owner.startsWith("wb")
                 && name.equals("f")) {
            // keep the value in ground_, then or it with nofall
            mv.visitFieldInsn(PUTSTATIC, XRayClassTransformer.hookClassName, "ground_", "Z");
            mv.visitFieldInsn(GETSTATIC, XRayClassTransformer.hookClassName, "ground_", "Z");

            mv.visitFieldInsn(GETSTATIC, XRayClassTransformer.hookClassName, "nofall", "Z");
            mv.visitInsn(IOR);
         }
      }
   }

   final class LightLevelVisitor extends MethodVisitor implements Opcodes {
      LightLevelVisitor(MethodVisitor mv) {
         super(ASM9, mv);
      }

      @Override
      public final void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean itf) {
         super.visitMethodInsn(opcode, owner, name, descriptor, itf);

         // The int returned by evj.a goes through changeGetBlockLightLevel before the original
         // code uses it.
         if (owner.equals("evj") && name.equals("a") && descriptor.equals("(Laxk;Lgj;)I")) {
            mv.visitMethodInsn(INVOKESTATIC, XRayClassTransformer.hookClassName, "changeGetBlockLightLevel",
                    "(I)I", false);
         }
      }
   }

   final class RenderXRayVisitor extends MethodVisitor implements Opcodes {
      RenderXRayVisitor(MethodVisitor mv) {
         super(ASM9, mv);
      }

      @Override
      public final void visitCode() {
         // Inserts at the start of the method:
         // if (renderXRay)
         // {
         // return false;
         // }
         mv.visitCode();
         // visitCode runs before the first instruction, so this check precedes the whole original
         // body. F_SAME fits because no locals change and the stack is empty at l0.
         Label l0 = new Label();
         mv.visitFieldInsn(GETSTATIC, XRayClassTransformer.hookClassName, "renderXRay", "Z");
         mv.visitJumpInsn(IFEQ, l0);
         mv.visitInsn(ICONST_0);
         mv.visitInsn(IRETURN);
         mv.visitLabel(l0);
         mv.visitFrame(F_SAME, 0, null, 0, null);
      }
   }

   final class CrashReportVisitor extends MethodVisitor {
      private int crashState;

      public CrashReportVisitor(MethodVisitor mv) {
         super(ASM9, mv);
      }

      @Override
      public final void visitLdcInsn(Object value) {
         mv.visitLdcInsn(value);
         // The three constants have to appear in this order, and other constants leave the state
         // as it is.
         if (this.crashState == 0 && value.equals("---- Minecraft Crash Report ----\n")) {
            this.crashState = 1;
         } else if (this.crashState == 1 && value.equals("Time: ")) {
            this.crashState = 2;
         } else if (this.crashState == 2 && value.equals("\n")) {
            this.crashState = 3;
         }
      }

      @Override
      public final void visitMethodInsn(int opcode, String owner, String name, String descriptor, boolean itf) {
         mv.visitMethodInsn(opcode, owner, name, descriptor, itf);
         if (this.crashState == 3 && name.equals("append") &&
                 descriptor.equals("(Ljava/lang/String;)Ljava/lang/StringBuilder;")) {
            mv.visitLdcInsn("XRay version: 73-1182\n");
            // The extra line is appended to the StringBuilder that the previous append returned.
            // The state then resets, so the line is added only once for each header that is seen.
            mv.visitMethodInsn(opcode, owner, name, descriptor, itf);
            this.crashState = 0;
         }
      }
   }
}
