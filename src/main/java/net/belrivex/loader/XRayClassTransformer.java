package net.belrivex.loader;

import dlb.cC;
import dlb.cF;
import dlb.cH;
import dlb.cJ;
import dlb.cN;
import dlb.cS;
import dlb.cv;

import java.util.HashMap;
import java.util.Map;

import net.belrivex.XRayHooks;

/**
 * Methods in each class are passed through a chain of patching visitors, except abstract ones and
 * rh_/rf_ methods in classes whose names start with "XRay". Those are recorded as redirect targets
 * in static fields, so they apply to every class seen afterwards, and the last one recorded wins.
 */
public final class XRayClassTransformer extends cv implements cN {
   // Patterns
   static final Object[] noShadowPattern = new Object[] { 153, 18, 0.2F, 167, 12, 174 };
   static final Object[] fullBrightPattern = new Object[] { 21, 16, 20, 120, 21, 7, 120, 128, 172 };
   static final Object[] fullBrightAltPattern = new Object[] { 21, 16, 20, 120, 21, 7, 120, 128, 54 };
   static final Object[] saveStatePattern = new Object[] { 18, "version:", 182 };
   static final Object[] loadStatePattern = new Object[] { 18, "graphicsMode", 182 };
   /**
    * Fills the sixth slot; a full match here triggers no hook and only resets its cursor.
    */
   static final Object[] placeholderPattern = new Object[] { 0, 0, 0 };
   // Names
   static final String hookClassName = cS.p(XRayHooks.class);
   /**
    * Until an rh_ method has been seen these stay null, no class name or descriptor equals them,
    * and nothing is redirected.
    */
   static String xrayOwner;
   static String xrayMethodName;
   static String xrayMethodDesc;
   static String xrayCallDescPrefix;
   static String xrayHookName;
   private static String reservedHookOwner;
   private static String reservedHookName;
   /**
    * Per class; visitMethod compares against these, so visit must have run for the current class
    * first.
    */
   String className;
   String superClassName;
   /**
    * Keyed by field name only and never cleared. TickHookVisitor looks up "f" here, so the patched
    * class must declare a field f.
    */
   Map<String, String> fieldDescriptors = new HashMap<>();
   static String fogOwner;
   static String fogMethodName;
   static String fogMethodDesc;
   static String fogCallDescPrefix;
   private static String fogHookName;

   public XRayClassTransformer(cv cv) {
      super(589824, cv);
   }

   @Override
   public final void visit(int version, int access, String name, String signature, String superName,
                           String[] interfaces) {
      this.className = name;
      this.superClassName = superName;
      super.visit(version, access, name, signature, superName, interfaces);
   }

   @Override
   public final cC visitField(int access, String name, String descriptor, String signature, Object value) {
      this.fieldDescriptors.put(name, descriptor);
      return super.visitField(access, name, descriptor, signature, value);
   }

   @Override
   public final cJ visitMethod(int access, String name, String descriptor, String signature,
                               String[] exceptions) {
      cJ mv = super.visitMethod(access, name, descriptor, signature, exceptions);
      // 1024 is the ACC_ABSTRACT flag: an abstract method has no body to patch.
      if ((65535 & access & 1024) != 0) {
         return mv;

         // method call redirection hooks
      } else if (name.startsWith("rh_") && this.className.startsWith("XRay")) {
         xrayOwner = this.className;
         xrayMethodName = name;
         xrayMethodDesc = descriptor;
         // Drops the first parameter, which takes the call's receiver. For example, "(Lfoo;IZ)V"
         // becomes "(IZ)V", and instance calls with that descriptor get redirected. Only the first
         // ';' is used, so the first parameter must be an object type.
         xrayCallDescPrefix = "(" + descriptor.substring(descriptor.indexOf(';') + 1);
         // The rest of the name is taken as a class name: calls are redirected only in that class
         // and its direct subclasses.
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
         // TickHookVisitor sees each instruction first and PatternMatchingVisitor last before mv,
         // so instructions injected by an outer visitor also pass through the inner ones.
         return new TickHookVisitor(this, new FlyHookVisitor(
                 new FogSetupVisitor(new CrashReportVisitor(new LightLevelVisitor(new PatternMatchingVisitor(this, mv, name))))));
      }
   }

   /**
    * Triggers only when dstore 4 directly follows dmul among q and b instructions; other
    * instruction kinds leave the state as it is.
    */
   final class FovZoomVisitor extends cJ implements cN {
      // After "dmul; dstore 4" adds "local4 = XRay1182.modifyFovForZoom(local4);"
      private int opcodeState = 0;

      public FovZoomVisitor(cJ mv) {
         super(589824, mv);
      }

      @Override
      public void q(int opcode) {
         mE.q(opcode);
         if (opcode == 107) { // dmul
            this.opcodeState = 1;
         } else {
            this.opcodeState = 0;
         }
      }

      @Override
      public void b(int opcode, int operand) {
         mE.b(opcode, operand);
         if (this.opcodeState == 1 && opcode == 57 /* dstore */ && operand == 4) {
            mE.b(24 /* dload */, 4);
            mE.a(184 /* invokestatic */, "XRay1182", "modifyFovForZoom", "(D)D", false);
            mE.b(57 /* dstore */, 4);
         }
         this.opcodeState = 0;
      }
   }

   /**
    * Tracks all six patterns at once, one cursor each. Matching runs before the instruction is
    * forwarded, so a hook call lands just ahead of the pattern's last instruction. It then acts on
    * the value on the stack, such as one about to be returned or stored.
    */
   final class PatternMatchingVisitor extends cJ {
      private XRayClassTransformer outer;
      private final Object[][] patternTable;
      private int[] patternPositions;
      private boolean savePending;
      private String matchedOwner;
      private String matchedName;
      private String matchedDesc;

      PatternMatchingVisitor(XRayClassTransformer outer, cJ mv, String name) {
         super(589824, mv);
         this.outer = outer;
         this.matchedDesc = name;
         this.patternTable = new Object[][] { noShadowPattern, fullBrightPattern, fullBrightAltPattern,
                 saveStatePattern, loadStatePattern, placeholderPattern };
         this.patternPositions = new int[6];
      }

      /**
       * A mismatch resets the cursor to 0 without trying this instruction as a new start.
       */
      private void matchOpcode(int opcode) {
         for (int p = 0; p < 6; ++p) {

            if (((Integer) this.patternTable[p][this.patternPositions[p]]).intValue() == opcode) {
               ++this.patternPositions[p];
               if (this.patternPositions[p] == this.patternTable[p].length) {
                  this.patternPositions[p] = 0;
                  // Restart so the same pattern can match again later in this method.
                  if (p == 0) { // noShadow
                     mE.a(184, XRayClassTransformer.hookClassName, "renderNoShadow", "(F)F", false);
                  } else if (p == 1) { // fullBright
                     mE.a(184, XRayClassTransformer.hookClassName, "renderFullBright", "(I)I", false);
                  } else if (p == 2) { // fullBright
                     mE.a(184, XRayClassTransformer.hookClassName, "renderFullBright", "(I)I", false);
                  } else if (p == 3) { // saveState
                     mE.a(184, XRayClassTransformer.hookClassName, "save", "()V", false);
                  } else if (p == 4) { // loadState
                     // Pushes local 0, the receiver in an instance method, as the argument to
                     // load.
                     mE.b(25, 0); // aload
                     mE.a(184, XRayClassTransformer.hookClassName, "load", "(Ljava/lang/Object;)V", false);
                  }
               }
            } else if (((Integer) this.patternTable[p][this.patternPositions[p]]).intValue() == -1
                    && (((Integer) this.patternTable[p][this.patternPositions[p] + 1]).intValue() == opcode
                    || ((Integer) this.patternTable[p][this.patternPositions[p] + 2]).intValue() == opcode)) {
               // A -1 entry lists two alternative opcodes; matching either consumes all three
               // entries.
               this.patternPositions[p] += 3;
            } else if (((Integer) this.patternTable[p][this.patternPositions[p]]).intValue() == -2) {
               // A -2 entry also lists two alternatives, but a match on the first advances only
               // two entries.
               if (((Integer) this.patternTable[p][this.patternPositions[p] + 1]).intValue() == opcode) {
                  this.patternPositions[p] += 2;
               } else if (((Integer) this.patternTable[p][this.patternPositions[p] + 2]).intValue() == opcode) {
                  this.patternPositions[p] += 3;
               } else {
                  this.patternPositions[p] = 0;
               }
            } else {
               this.patternPositions[p] = 0;
            }
         }
      }

      /**
       * The operand entry after the opcode must equal the value. The final reset runs on a
       * mismatch and on completion alike, and completion here emits no hook, so every pattern has
       * to end in an opcode.
       */
      private void matchOperand(int opcode, Object operand) {
         for (int p = 0; p < 6; ++p) {
            if (((Integer) this.patternTable[p][this.patternPositions[p]]).intValue() == opcode) {
               ++this.patternPositions[p];
               switch (opcode) {
                  case 16: // bipush
                  case 17: // sipush
                  case 18: // ldc
                  case 188: // newarray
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
      public final void q(int opcode) {
         this.matchOpcode(opcode);
         super.q(opcode);
      }

      @Override
      public final void c(int opcode, int operand) {
         // Boxed so equals compares against the Integer entries.
         this.matchOperand(opcode, Integer.valueOf(operand));
         super.c(opcode, operand);
      }

      @Override
      public final void b(int opcode, int operand) {
         this.matchOpcode(opcode);
         super.b(opcode, operand);
      }

      @Override
      public final void b(int opcode, String type) {
         this.matchOpcode(opcode);
         super.b(opcode, type);
      }

      @Override
      public final void a(int opcode, String owner, String name, String descriptor) {
         this.matchOpcode(opcode);
         super.a(opcode, owner, name, descriptor);
      }

      @Override
      public final void a(int opcode, String owner, String name, String descriptor, boolean itf) {
         this.matchOpcode(opcode);
         super.a(opcode, owner, name, descriptor, itf);
         this.matchedOwner = owner;
         this.matchedName = name;
         // Armed by the "Stopping!" constant. The first later call taking one String and returning
         // void gets save() right after it.
         if (this.savePending && descriptor.equals("(Ljava/lang/String;)V")) {
            mE.a(184, XRayClassTransformer.hookClassName, "save", "()V", false);
            this.savePending = false;
         }
         // Emitted after the call, so the boolean result passes through the hook. It uses
         // renderXRay in the rh_ target class or its subclasses and renderAllSides elsewhere.
         if (owner.equals("cov") &&
                 (name.equals("l") || name.equals("isCacheOpaqueCube")) &&
                 descriptor.equals("()Z")) {
            mE.a(184, XRayClassTransformer.hookClassName,
                    this.outer.className.equals(XRayClassTransformer.xrayHookName)
                            || this.outer.superClassName.equals(XRayClassTransformer.xrayHookName) ? "renderXRay" : "renderAllSides",
                    "(Z)Z", false);
         }
      }

      @Override
      public final void a(String name, String descriptor, cF bootstrap, Object... bootstrapArguments) {
         // 186 is invokedynamic, which arrives here without an opcode.
         this.matchOpcode(186);
         super.a(name, descriptor, bootstrap, bootstrapArguments);
      }

      @Override
      public final void a(int opcode, cH label) {
         this.matchOpcode(opcode);
         super.a(opcode, label);
      }

      @Override
      public final void p(Object value) {
         // Compared with equals, so non-String constants never arm the save.
         if (value.equals("Stopping!")) {
            this.savePending = true;
         }
         this.matchOperand(18 /* ldc */, value);
         super.p(value);
      }

      @Override
      public final void d(int var, int increment) {
         // 132 is iinc.
         this.matchOpcode(132);
         super.d(var, increment);
      }
   }

   /**
    * Any call whose descriptor equals a recorded prefix, whatever its owner or name, becomes
    * invokestatic of the hook. The receiver left on the stack becomes the hook's first argument.
    * The rh_ prefix is checked first.
    */
   final class CallRedirectVisitor extends cJ implements cN {
      CallRedirectVisitor(cJ mv) {
         super(589824, mv);
      }

      @Override
      public final void a(int opcode, String owner, String name, String descriptor, boolean itf) {
         if (descriptor.equals(xrayCallDescPrefix)) {
            mE.a(184, xrayOwner, xrayMethodName, xrayMethodDesc, false);
         } else if (descriptor.equals(fogCallDescPrefix)) {
            mE.a(184, fogOwner, fogMethodName, fogMethodDesc, false);
         } else {
            mE.a(opcode, owner, name, descriptor, itf);
         }
      }
   }

   final class FogSetupVisitor extends cJ implements cN {
      // After the "sky" and "fog" strings and two more calls, the next call
      // is replaced with XRay1182.setupFog when its descriptor matches
      private int skyFogState = 0;

      public FogSetupVisitor(cJ mv) {
         super(589824, mv);
      }

      @Override
      public final void a(int opcode, String owner, String name, String descriptor, boolean itf) {
         if (this.skyFogState == 4) {
            this.skyFogState = 0;
            // The replacement keeps the descriptor, so the two accepted forms differ only by a
            // trailing float.
            if (descriptor.equals("(Ldyb;Leqk$a;FZ)V")) {
               mE.a(184, "XRay1182", "setupFog", "(Ldyb;Leqk$a;FZ)V", false);
            } else if (descriptor.equals("(Ldyb;Leqk$a;FZF)V")) {
               mE.a(184, "XRay1182", "setupFog", "(Ldyb;Leqk$a;FZF)V", false);
            }
         } else {                         // pass through, keep track
            if (this.skyFogState == 2) {
               this.skyFogState = 3;
            } else if (this.skyFogState == 3) {
               this.skyFogState = 4;
            }
            mE.a(opcode, owner, name, descriptor, itf);
         }
      }

      @Override
      public final void p(Object value) {
         mE.p(value);
         // A later "sky" restarts the sequence; other constants leave the state unchanged.
         if (value.equals("sky")) {
            this.skyFogState = 1;
         } else if (this.skyFogState == 1 && value.equals("fog")) {
            this.skyFogState = 2;
         }
      }
   }

   /**
    * Any call to ad.c sets state 1. The "tick" constant moves it to 2, while
    * "scheduledExecutables" keeps 1 and any other constant resets. A jump moves it to 3 and aload
    * 0 to 4. The next invokevirtual on this class then gets the tick hook. From state 0, "gui"
    * arms the ui hook instead.
    */
   final class TickHookVisitor extends cJ {
      private int tickState;
      private XRayClassTransformer outer;

      public TickHookVisitor(XRayClassTransformer outer, cJ mv) {
         super(589824, mv);
         this.outer = outer;
         this.tickState = 0;
      }

      @Override
      public final void b(int opcode, int var) {
         if (this.tickState == 3
                 && opcode == 25 /* aload */
                 && var == 0) {
            this.tickState = 4;
         }

         if (this.tickState == 4
                 && var != 0) { // another local loaded in between
            this.tickState = 3;
         }
         mE.b(opcode, var);
      }

      @Override
      public final void a(int opcode, String owner, String name, String descriptor, boolean itf) {
         super.a(opcode, owner, name, descriptor, itf);

         if (owner.equals("ad") && name.equals("c")) {
            this.tickState = 1;
         }
         // Find where to inject the call to tick
         if (this.tickState == 4
                 && opcode == 182 /* invokevirtual */
                 && owner.equals(this.outer.className)) {
            this.tickState = 0;

            // Emitted after the invokevirtual. Calls tick(), then, if worldDirty is set, calls f()
            // on this.f and clears the flag, so each dirty mark is handled once.
            mE.a(184, XRayClassTransformer.hookClassName, "tick", "()V", false);
            cH l0 = new cH();
            mE.a(178, XRayClassTransformer.hookClassName, "worldDirty", "Z");
            mE.a(153, l0);
            mE.b(25 /* aload */, 0);
            // The type of field f decides the owner of the f() call.
            mE.a(180, this.outer.className, "f", this.outer.fieldDescriptors.get("f"));
            mE.a(182, cS.W(this.outer.fieldDescriptors.get("f")).cE(), "f", "()V", false);
            mE.q(3);
            mE.a(179, XRayClassTransformer.hookClassName, "worldDirty", "Z");
            mE.c(l0);
            mE.a(3, 0, null, 0, null);
         }

         if (this.tickState == 22
                 && owner.equals("dzq")
                 && name.equals("a")
                 && descriptor.equals("(Ldtm;F)V")) {
            this.tickState = 0;
            mE.a(184, XRayClassTransformer.hookClassName, "ui", "()V", false);
         }
      }

      @Override
      public final void a(int opcode, cH label) {
         if (this.tickState == 2) {
            this.tickState = 3;
         }
         mE.a(opcode, label);
      }

      @Override
      public final void p(Object value) {
         if (this.tickState == 1 && value.equals("tick")) {
            this.tickState = 2;
         } else if (this.tickState == 0 && value.equals("gui")) {
            this.tickState = 22;
         } else if (this.tickState == 1
                 && value.equals("scheduledExecutables")) { // to read up to "tick"
            this.tickState = 1;
         } else if (this.tickState == 4
                 && value.equals("clientTick")) {
            this.tickState = 4;
         } else {
            this.tickState = 0;
         }
         mE.p(value);
      }
   }

   /**
    * previousWasLoadThis changes only on b instructions, so other instructions between aload 0 and
    * getfield keep it set.
    */
   final class FlyHookVisitor extends cJ implements cN {
      // methods for recording and caching flight state
      private boolean previousWasLoadThis = false;

      public FlyHookVisitor(cJ mv) {
         super(589824, mv);
      }

      @Override
      public final void b(int opcode, int operand) {
         mE.b(opcode, operand);
         this.previousWasLoadThis = opcode == 25 /* aload */ && operand == 0;
      }

      @Override
      public final void a(int opcode, String owner, String name, String descriptor, boolean itf) {
         mE.a(opcode, owner, name, descriptor, itf);
         if (owner.equals("bog") && name.equals("a") && descriptor.equals("()F")) {
            // Multiply the returned speed by the hook's flySpeed
            mE.a(178, XRayClassTransformer.hookClassName, "flySpeed", "F");
            mE.q(106); // fmul
         }
      }

      @Override
      public final void a(int opcode, String owner, String name, String descriptor) {
         mE.a(opcode, owner, name, descriptor);

         if (this.previousWasLoadThis && opcode == 180 /* getfield */) { // right after aload 0
            if (owner.equals("bog")) {
               if (name.equals("b")) {
                  // or with the hook's flying flag, keep a copy in flying_
                  mE.a(178, XRayClassTransformer.hookClassName, "flying", "Z");
                  mE.q(128); // ior
                  mE.a(179, XRayClassTransformer.hookClassName, "flying_", "Z");

                  mE.a(178, XRayClassTransformer.hookClassName, "flying_", "Z");
               }
               if (name.equals("c")) {
                  // or with the hook's fly flag
                  mE.a(178, XRayClassTransformer.hookClassName, "fly", "Z");
                  mE.q(128); // ior
               }
            }
         }

         // Applies to any owner starting with "wb", whether or not aload 0 came just before.
         if (opcode == 180 /* getfield */
                 && owner.startsWith("wb")
                 && name.equals("f")) {
            // keep the value in ground_, then or it with nofall
            mE.a(179, XRayClassTransformer.hookClassName, "ground_", "Z");
            mE.a(178, XRayClassTransformer.hookClassName, "ground_", "Z");

            mE.a(178, XRayClassTransformer.hookClassName, "nofall", "Z");
            mE.q(128); // ior
         }
      }
   }

   final class LightLevelVisitor extends cJ implements cN {
      LightLevelVisitor(cJ mv) {
         super(589824, mv);
      }

      @Override
      public final void a(int opcode, String owner, String name, String descriptor, boolean itf) {
         super.a(opcode, owner, name, descriptor, itf);

         // Runs after the call, so the returned light level passes through the hook.
         if (owner.equals("evj") && name.equals("a") && descriptor.equals("(Laxk;Lgj;)I")) {
            mE.a(184 /* invokestatic */, XRayClassTransformer.hookClassName, "changeGetBlockLightLevel",
                    "(I)I", false);
         }
      }
   }

   final class RenderXRayVisitor extends cJ implements cN {
      RenderXRayVisitor(cJ mv) {
         super(589824, mv);
      }

      @Override
      public final void bE() {
         // Inserts at the start of the method:
         // if (renderXRay)
         // {
         // return false;
         // }
         mE.bE();
         cH l0 = new cH();
         mE.a(178, XRayClassTransformer.hookClassName, "renderXRay", "Z");
         // When renderXRay is false the jump skips to the original body; otherwise iconst_0 and
         // ireturn return false.
         mE.a(153, l0);
         mE.q(3);
         mE.q(172);
         mE.c(l0);
         mE.a(3, 0, null, 0, null);
      }
   }

   final class CrashReportVisitor extends cJ {
      private int crashState;

      public CrashReportVisitor(cJ mv) {
         super(589824, mv);
      }

      @Override
      public final void p(Object value) {
         mE.p(value);
         // The three constants must come in this order; other constants between them don't reset
         // the state.
         if (this.crashState == 0 && value.equals("---- Minecraft Crash Report ----\n")) {
            this.crashState = 1;
         } else if (this.crashState == 1 && value.equals("Time: ")) {
            this.crashState = 2;
         } else if (this.crashState == 2 && value.equals("\n")) {
            this.crashState = 3;
         }
      }

      @Override
      public final void a(int opcode, String owner, String name, String descriptor, boolean itf) {
         mE.a(opcode, owner, name, descriptor, itf);
         // The first append(String) afterwards has already left its StringBuilder on the stack.
         // Pushing the version string and repeating the same call appends it to that builder. The
         // reset limits this to once.
         if (this.crashState == 3 && name.equals("append") &&
                 descriptor.equals("(Ljava/lang/String;)Ljava/lang/StringBuilder;")) {
            mE.p("XRay version: 73-1182\n");
            mE.a(opcode, owner, name, descriptor, itf);
            this.crashState = 0;
         }
      }
   }
}
