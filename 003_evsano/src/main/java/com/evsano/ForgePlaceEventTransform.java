/*
 * Rewrites two game classes with ASM so that entities spawned while an item is being placed are
 * caught and then either undone or committed together with the block changes. worldTransform gives
 * World a capturedEntitySnapshots list, creates it in each constructor, and swaps the method
 * matched as func_72838_d for a body that records entities while captureBlockSnapshots is set.
 * forgeHooksTransform swaps onPlaceItemIntoWorld for a body that turns capturing on, runs the
 * item, then fires a place event and either restores blocks and unlinks entities or finishes
 * adding them. The hooks body reads the list the World rewrite adds, so both rewrites must be
 * applied.
 */
package com.evsano;

import com.anotherera.core.Transform;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Both rewriters are static and keep no state between calls; each parses the given bytes, drops
 * the body of the methods it targets in favour of hand-built bytecode, and returns new class
 * bytes.
 */
public class ForgePlaceEventTransform {
    /**
     * The generated body is static and refers to World, ItemStack, Item and the Forge event
     * factory only by their internal names, so it relies on those members existing under exactly
     * these names at run time.
     */
    @Transform("net.minecraftforge.common.ForgeHooks")
    public static byte[] forgeHooksTransform(byte[] basicClass) {
        ClassReader classReader = new ClassReader(basicClass);
        // Passing the reader to the writer lets every method that is not intercepted be copied
        // through unchanged. Flag 0 turns off automatic computation of max stack, max locals and
        // stack map frames, so each visitFrame and visitMaxs below is written out as given and has
        // to be updated by hand whenever an instruction, jump target or local slot is added.
        ClassWriter classWriter = new ClassWriter(classReader, 0);
        // Only visitMethod is overridden, so fields, annotations and all other class content reach
        // the writer untouched.
        ClassVisitor classVisitor = new ClassVisitor(Opcodes.ASM4, classWriter) {
            // ClassReader.accept calls this once per method in the input; whatever it returns
            // receives that method's body, so returning the writer's visitor copies the method and
            // returning null drops its body.
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                // Replaces onPlaceItemIntoWorld with a version that also captures and rolls back spawned entities
                if (name.equals("onPlaceItemIntoWorld")) {
                    // Declares the new method with fixed public static access and a fixed
                    // descriptor of nine parameters returning EnumActionResult, ignoring the
                    // incoming access, desc, signature and exceptions. The match is by name alone,
                    // so any method named onPlaceItemIntoWorld gets this same body whatever its
                    // descriptor.
                    MethodVisitor mv = super.visitMethod(Opcodes.ACC_PUBLIC+ Opcodes.ACC_STATIC, "onPlaceItemIntoWorld",
                            "(Lnet/minecraft/item/ItemStack;Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/util/EnumFacing;FFFLnet/minecraft/util/EnumHand;)Lnet/minecraft/util/EnumActionResult;", null, null);
                    {
                        // Marks parameters 0 to 4 and 8 with javax.annotation.Nonnull as
                        // runtime-visible; the three float parameters at 5 to 7 are primitives and
                        // get none. Each annotation visitor is ended before the next one starts,
                        // as ASM requires, and all of them come before visitCode.
                        AnnotationVisitor av0 = mv.visitParameterAnnotation(0, "Ljavax/annotation/Nonnull;", true);
                        av0.visitEnd();
                    }
                    {
                        AnnotationVisitor av0 = mv.visitParameterAnnotation(1, "Ljavax/annotation/Nonnull;", true);
                        av0.visitEnd();
                    }
                    {
                        AnnotationVisitor av0 = mv.visitParameterAnnotation(2, "Ljavax/annotation/Nonnull;", true);
                        av0.visitEnd();
                    }
                    {
                        AnnotationVisitor av0 = mv.visitParameterAnnotation(3, "Ljavax/annotation/Nonnull;", true);
                        av0.visitEnd();
                    }
                    {
                        AnnotationVisitor av0 = mv.visitParameterAnnotation(4, "Ljavax/annotation/Nonnull;", true);
                        av0.visitEnd();
                    }
                    {
                        AnnotationVisitor av0 = mv.visitParameterAnnotation(8, "Ljavax/annotation/Nonnull;", true);
                        av0.visitEnd();
                    }
                    // Parameters fill slots 0 to 8, one slot each because none is long or double;
                    // locals start at slot 9 and reach slot 23, hence the 24 locals declared in
                    // visitMaxs. Slot names used in the comments below come from the local
                    // variable entries at the end of the body.
                    mv.visitCode();
                    Label l0 = new Label();
                    mv.visitLabel(l0);
                    mv.visitLineNumber(724, l0);
                    // Reads the stack's pre-use state before the item acts: the int from
                    // func_77952_i goes to slot 9 (meta) and the int from func_190916_E to slot 10
                    // (size). Both are written back before the place event is fired, so a
                    // cancelled placement leaves the stack as it was before use.
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_77952_i", "()I", false);
                    mv.visitVarInsn(Opcodes.ISTORE, 9);
                    Label l1 = new Label();
                    mv.visitLabel(l1);
                    mv.visitLineNumber(725, l1);
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_190916_E", "()I", false);
                    mv.visitVarInsn(Opcodes.ISTORE, 10);
                    Label l2 = new Label();
                    mv.visitLabel(l2);
                    mv.visitLineNumber(726, l2);
                    // Slot 11 (nbt) starts null and only receives a func_74737_b result of the
                    // stack's func_77978_p compound when that compound is non-null; a stack with
                    // no compound keeps null, and the compound write-back before the event is then
                    // skipped.
                    mv.visitInsn(Opcodes.ACONST_NULL);
                    mv.visitVarInsn(Opcodes.ASTORE, 11);
                    Label l3 = new Label();
                    mv.visitLabel(l3);
                    mv.visitLineNumber(727, l3);
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_77978_p", "()Lnet/minecraft/nbt/NBTTagCompound;", false);
                    Label l4 = new Label();
                    mv.visitJumpInsn(Opcodes.IFNULL, l4);
                    Label l5 = new Label();
                    mv.visitLabel(l5);
                    mv.visitLineNumber(728, l5);
                    // func_77978_p is called a second time for the copy because IFNULL consumed
                    // the first result from the stack; keeping it instead would need another local
                    // slot and matching frame changes.
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_77978_p", "()Lnet/minecraft/nbt/NBTTagCompound;", false);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/nbt/NBTTagCompound", "func_74737_b", "()Lnet/minecraft/nbt/NBTTagCompound;", false);
                    mv.visitVarInsn(Opcodes.ASTORE, 11);
                    mv.visitLabel(l4);
                    mv.visitLineNumber(731, l4);
                    // Frame at the join after the optional copy. Because frames are taken as
                    // written, it must append exactly slots 9, 10 and 11 as int, int and
                    // NBTTagCompound; both incoming paths store slot 11, either null or a
                    // compound, so that type holds on both.
                    mv.visitFrame(Opcodes.F_APPEND,3, new Object[] {Opcodes.INTEGER, Opcodes.INTEGER, "net/minecraft/nbt/NBTTagCompound"}, 0, null);
                    // Capturing is switched on only when the stack's func_77973_b item is not an
                    // ItemBucket. For a bucket the IFNE jumps over the PUTFIELD and
                    // captureBlockSnapshots keeps the value it had on entry; the F_SAME frame at
                    // l6 records that the locals match on both paths.
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_77973_b", "()Lnet/minecraft/item/Item;", false);
                    mv.visitTypeInsn(Opcodes.INSTANCEOF, "net/minecraft/item/ItemBucket");
                    Label l6 = new Label();
                    mv.visitJumpInsn(Opcodes.IFNE, l6);
                    Label l7 = new Label();
                    mv.visitLabel(l7);
                    mv.visitLineNumber(733, l7);
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitInsn(Opcodes.ICONST_1);
                    mv.visitFieldInsn(Opcodes.PUTFIELD, "net/minecraft/world/World", "captureBlockSnapshots", "Z");
                    mv.visitLabel(l6);
                    mv.visitLineNumber(736, l6);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    // Calls func_180614_a on the item with eight arguments in the order player,
                    // world, pos, hand from slot 8, side from slot 4, then the three floats, so
                    // hand comes before side unlike this method's own parameters. Receiver plus
                    // eight arguments is the deepest the operand stack gets, giving the max stack
                    // of 9; the result is kept in slot 12 (ret).
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_77973_b", "()Lnet/minecraft/item/Item;", false);
                    mv.visitVarInsn(Opcodes.ALOAD, 1);
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitVarInsn(Opcodes.ALOAD, 3);
                    mv.visitVarInsn(Opcodes.ALOAD, 8);
                    mv.visitVarInsn(Opcodes.ALOAD, 4);
                    mv.visitVarInsn(Opcodes.FLOAD, 5);
                    mv.visitVarInsn(Opcodes.FLOAD, 6);
                    mv.visitVarInsn(Opcodes.FLOAD, 7);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/Item", "func_180614_a", "(Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/util/EnumHand;Lnet/minecraft/util/EnumFacing;FFF)Lnet/minecraft/util/EnumActionResult;", false);
                    mv.visitVarInsn(Opcodes.ASTORE, 12);
                    Label l8 = new Label();
                    mv.visitLabel(l8);
                    mv.visitLineNumber(737, l8);
                    // Capturing is turned off right after the item call and before the lists are
                    // copied, so the copies hold only what was gathered up to here. The store is
                    // unconditional, so a true value present on entry, as in the bucket case, is
                    // cleared as well.
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitInsn(Opcodes.ICONST_0);
                    mv.visitFieldInsn(Opcodes.PUTFIELD, "net/minecraft/world/World", "captureBlockSnapshots", "Z");
                    Label l9 = new Label();
                    mv.visitLabel(l9);
                    mv.visitLineNumber(739, l9);
                    // Only a result identical to EnumActionResult.SUCCESS continues; any other
                    // value jumps straight to l10, where the captured entities are finished, both
                    // World lists are cleared and ret is returned without firing an event or
                    // restoring blocks.
                    mv.visitVarInsn(Opcodes.ALOAD, 12);
                    mv.visitFieldInsn(Opcodes.GETSTATIC, "net/minecraft/util/EnumActionResult", "SUCCESS", "Lnet/minecraft/util/EnumActionResult;");
                    Label l10 = new Label();
                    mv.visitJumpInsn(Opcodes.IF_ACMPNE, l10);
                    Label l11 = new Label();
                    mv.visitLabel(l11);
                    mv.visitLineNumber(741, l11);
                    // Reads the post-use state into slots 13 (newMeta), 14 (newSize) and 15
                    // (newNBT, a copy or null) the same way as the pre-use reads, so either state
                    // can be put back once the event outcome is known.
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_77952_i", "()I", false);
                    mv.visitVarInsn(Opcodes.ISTORE, 13);
                    Label l12 = new Label();
                    mv.visitLabel(l12);
                    mv.visitLineNumber(742, l12);
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_190916_E", "()I", false);
                    mv.visitVarInsn(Opcodes.ISTORE, 14);
                    Label l13 = new Label();
                    mv.visitLabel(l13);
                    mv.visitLineNumber(743, l13);
                    mv.visitInsn(Opcodes.ACONST_NULL);
                    mv.visitVarInsn(Opcodes.ASTORE, 15);
                    Label l14 = new Label();
                    mv.visitLabel(l14);
                    mv.visitLineNumber(744, l14);
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_77978_p", "()Lnet/minecraft/nbt/NBTTagCompound;", false);
                    Label l15 = new Label();
                    mv.visitJumpInsn(Opcodes.IFNULL, l15);
                    Label l16 = new Label();
                    mv.visitLabel(l16);
                    mv.visitLineNumber(745, l16);
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_77978_p", "()Lnet/minecraft/nbt/NBTTagCompound;", false);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/nbt/NBTTagCompound", "func_74737_b", "()Lnet/minecraft/nbt/NBTTagCompound;", false);
                    mv.visitVarInsn(Opcodes.ASTORE, 15);
                    mv.visitLabel(l15);
                    mv.visitLineNumber(747, l15);
                    // Full frame at the join after the optional post-use copy, listing slots 0 to
                    // 15 with their types; slots 12 to 15 are new since the previous frame, and
                    // any local added before this point would have to appear here in slot order.
                    mv.visitFrame(Opcodes.F_FULL, 16, new Object[] {"net/minecraft/item/ItemStack", "net/minecraft/entity/player/EntityPlayer", "net/minecraft/world/World", "net/minecraft/util/math/BlockPos", "net/minecraft/util/EnumFacing", Opcodes.FLOAT, Opcodes.FLOAT, Opcodes.FLOAT, "net/minecraft/util/EnumHand", Opcodes.INTEGER, Opcodes.INTEGER, "net/minecraft/nbt/NBTTagCompound", "net/minecraft/util/EnumActionResult", Opcodes.INTEGER, Opcodes.INTEGER, "net/minecraft/nbt/NBTTagCompound"}, 0, new Object[] {});
                    // Slot 16 (placeEvent) stays null when no block snapshot was captured, which
                    // sends control to the commit branch at l30, because only a non-null,
                    // cancelled event triggers rollback.
                    mv.visitInsn(Opcodes.ACONST_NULL);
                    mv.visitVarInsn(Opcodes.ASTORE, 16);
                    Label l17 = new Label();
                    mv.visitLabel(l17);
                    mv.visitLineNumber(749, l17);
                    // Copies capturedBlockSnapshots and capturedEntitySnapshots with
                    // ArrayList.clone into slots 17 (blockSnapshots) and 18 (entitySnapshots),
                    // clearing each World list right after its copy. The loops below iterate the
                    // copies, so World code adding to the live lists meanwhile cannot disturb
                    // them; clone is shallow, so the BlockSnapshot and Entity objects themselves
                    // are shared.
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/world/World", "capturedBlockSnapshots", "Ljava/util/ArrayList;");
                    // clone returns Object at the bytecode level, so a CHECKCAST to List is
                    // required before storing or calling List methods; the element types exist
                    // only in the local variable signatures.
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/ArrayList", "clone", "()Ljava/lang/Object;", false);
                    mv.visitTypeInsn(Opcodes.CHECKCAST, "java/util/List");
                    mv.visitVarInsn(Opcodes.ASTORE, 17);
                    Label l18 = new Label();
                    mv.visitLabel(l18);
                    mv.visitLineNumber(750, l18);
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/world/World", "capturedBlockSnapshots", "Ljava/util/ArrayList;");
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/ArrayList", "clear", "()V", false);
                    Label l19 = new Label();
                    mv.visitLabel(l19);
                    mv.visitLineNumber(751, l19);
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/world/World", "capturedEntitySnapshots", "Ljava/util/ArrayList;");
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/ArrayList", "clone", "()Ljava/lang/Object;", false);
                    mv.visitTypeInsn(Opcodes.CHECKCAST, "java/util/List");
                    mv.visitVarInsn(Opcodes.ASTORE, 18);
                    Label l20 = new Label();
                    mv.visitLabel(l20);
                    mv.visitLineNumber(752, l20);
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/world/World", "capturedEntitySnapshots", "Ljava/util/ArrayList;");
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/ArrayList", "clear", "()V", false);
                    Label l21 = new Label();
                    mv.visitLabel(l21);
                    mv.visitLineNumber(755, l21);
                    // Writes the pre-use meta and size back, and the pre-use compound when slot 11
                    // is non-null, before any event is fired. On the cancel path nothing reapplies
                    // the post-use values, so the stack ends in its pre-use state; the commit path
                    // at l30 reapplies the post-use meta and size.
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitVarInsn(Opcodes.ILOAD, 9);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_77964_b", "(I)V", false);
                    Label l22 = new Label();
                    mv.visitLabel(l22);
                    mv.visitLineNumber(756, l22);
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitVarInsn(Opcodes.ILOAD, 10);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_190920_e", "(I)V", false);
                    Label l23 = new Label();
                    mv.visitLabel(l23);
                    mv.visitLineNumber(757, l23);
                    mv.visitVarInsn(Opcodes.ALOAD, 11);
                    Label l24 = new Label();
                    mv.visitJumpInsn(Opcodes.IFNULL, l24);
                    Label l25 = new Label();
                    mv.visitLabel(l25);
                    mv.visitLineNumber(758, l25);
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitVarInsn(Opcodes.ALOAD, 11);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_77982_d", "(Lnet/minecraft/nbt/NBTTagCompound;)V", false);
                    mv.visitLabel(l24);
                    mv.visitLineNumber(760, l24);
                    // Frame at the join after the optional compound write-back; it appends slots
                    // 16, 17 and 18 typed as BlockEvent$PlaceEvent, List and List, so the value
                    // either factory call stores into slot 16 is treated as a PlaceEvent when
                    // isCanceled is invoked.
                    mv.visitFrame(Opcodes.F_APPEND, 3, new Object[] {"net/minecraftforge/event/world/BlockEvent$PlaceEvent", "java/util/List", "java/util/List"}, 0, null);
                    // Chooses the call by the number of captured block snapshots. With 3
                    // snapshots, 3 > 1 and onPlayerMultiBlockPlace gets the player, the whole
                    // list, side and hand; with exactly 1, onPlayerBlockPlace gets element 0 cast
                    // to BlockSnapshot; with 0, neither size test matches and placeEvent stays
                    // null.
                    mv.visitVarInsn(Opcodes.ALOAD, 17);
                    // INVOKEINTERFACE with the final argument true is required because size, get
                    // and iterator belong to the List interface; the same holds for every List and
                    // Iterator call in this body.
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/List", "size", "()I", true);
                    mv.visitInsn(Opcodes.ICONST_1);
                    Label l26 = new Label();
                    mv.visitJumpInsn(Opcodes.IF_ICMPLE, l26);
                    Label l27 = new Label();
                    mv.visitLabel(l27);
                    mv.visitLineNumber(761, l27);
                    mv.visitVarInsn(Opcodes.ALOAD, 1);
                    mv.visitVarInsn(Opcodes.ALOAD, 17);
                    mv.visitVarInsn(Opcodes.ALOAD, 4);
                    mv.visitVarInsn(Opcodes.ALOAD, 8);
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC, "net/minecraftforge/event/ForgeEventFactory", "onPlayerMultiBlockPlace", "(Lnet/minecraft/entity/player/EntityPlayer;Ljava/util/List;Lnet/minecraft/util/EnumFacing;Lnet/minecraft/util/EnumHand;)Lnet/minecraftforge/event/world/BlockEvent$MultiPlaceEvent;", false);
                    mv.visitVarInsn(Opcodes.ASTORE, 16);
                    Label l28 = new Label();
                    mv.visitJumpInsn(Opcodes.GOTO, l28);
                    mv.visitLabel(l26);
                    mv.visitLineNumber(762, l26);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    mv.visitVarInsn(Opcodes.ALOAD, 17);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/List", "size", "()I", true);
                    mv.visitInsn(Opcodes.ICONST_1);
                    mv.visitJumpInsn(Opcodes.IF_ICMPNE, l28);
                    Label l29 = new Label();
                    mv.visitLabel(l29);
                    mv.visitLineNumber(763, l29);
                    mv.visitVarInsn(Opcodes.ALOAD, 1);
                    mv.visitVarInsn(Opcodes.ALOAD, 17);
                    mv.visitInsn(Opcodes.ICONST_0);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/List", "get", "(I)Ljava/lang/Object;", true);
                    // List.get returns Object in bytecode, so the cast to BlockSnapshot is needed
                    // before the value can be passed where the factory descriptor expects a
                    // BlockSnapshot.
                    mv.visitTypeInsn(Opcodes.CHECKCAST, "net/minecraftforge/common/util/BlockSnapshot");
                    mv.visitVarInsn(Opcodes.ALOAD, 4);
                    mv.visitVarInsn(Opcodes.ALOAD, 8);
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC, "net/minecraftforge/event/ForgeEventFactory", "onPlayerBlockPlace", "(Lnet/minecraft/entity/player/EntityPlayer;Lnet/minecraftforge/common/util/BlockSnapshot;Lnet/minecraft/util/EnumFacing;Lnet/minecraft/util/EnumHand;)Lnet/minecraftforge/event/world/BlockEvent$PlaceEvent;", false);
                    mv.visitVarInsn(Opcodes.ASTORE, 16);
                    mv.visitLabel(l28);
                    mv.visitLineNumber(766, l28);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    // Rollback happens only when slot 16 is non-null and its isCanceled returns
                    // true; a null event and an uncancelled one both jump to l30 and commit.
                    mv.visitVarInsn(Opcodes.ALOAD, 16);
                    Label l30 = new Label();
                    mv.visitJumpInsn(Opcodes.IFNULL, l30);
                    mv.visitVarInsn(Opcodes.ALOAD, 16);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraftforge/event/world/BlockEvent$PlaceEvent", "isCanceled", "()Z", false);
                    mv.visitJumpInsn(Opcodes.IFEQ, l30);
                    Label l31 = new Label();
                    mv.visitLabel(l31);
                    mv.visitLineNumber(767, l31);
                    // A cancelled placement turns the returned result into FAIL even though the
                    // item's own call reported SUCCESS.
                    mv.visitFieldInsn(Opcodes.GETSTATIC, "net/minecraft/util/EnumActionResult", "FAIL", "Lnet/minecraft/util/EnumActionResult;");
                    mv.visitVarInsn(Opcodes.ASTORE, 12);
                    Label l32 = new Label();
                    mv.visitLabel(l32);
                    mv.visitLineNumber(769, l32);
                    // Restores block snapshots newest first through Guava's reversed view of the
                    // copy. If snapshots A then B were captured at one position, B is restored
                    // first and A last, so the state A recorded is the one left in the world.
                    mv.visitVarInsn(Opcodes.ALOAD, 17);
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/google/common/collect/Lists", "reverse", "(Ljava/util/List;)Ljava/util/List;", false);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/List", "iterator", "()Ljava/util/Iterator;", true);
                    mv.visitVarInsn(Opcodes.ASTORE, 19);
                    Label l33 = new Label();
                    mv.visitLabel(l33);
                    mv.visitFrame(Opcodes.F_APPEND,1, new Object[] {"java/util/Iterator"}, 0, null);
                    mv.visitVarInsn(Opcodes.ALOAD, 19);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "hasNext", "()Z", true);
                    Label l34 = new Label();
                    mv.visitJumpInsn(Opcodes.IFEQ, l34);
                    mv.visitVarInsn(Opcodes.ALOAD, 19);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "next", "()Ljava/lang/Object;", true);
                    mv.visitTypeInsn(Opcodes.CHECKCAST, "net/minecraftforge/common/util/BlockSnapshot");
                    mv.visitVarInsn(Opcodes.ASTORE, 20);
                    Label l35 = new Label();
                    mv.visitLabel(l35);
                    mv.visitLineNumber(770, l35);
                    // restoringBlockSnapshots is set only around each single restore call. The
                    // func_72838_d replacement refuses EntityItem spawns while it is true, so item
                    // entities that a restore tries to add are refused rather than appearing in
                    // the world.
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitInsn(Opcodes.ICONST_1);
                    mv.visitFieldInsn(Opcodes.PUTFIELD, "net/minecraft/world/World", "restoringBlockSnapshots", "Z");
                    Label l36 = new Label();
                    mv.visitLabel(l36);
                    mv.visitLineNumber(771, l36);
                    // restore is called with true and false and its boolean result is popped, so a
                    // snapshot that reports failure is neither retried nor reflected in the
                    // returned value.
                    mv.visitVarInsn(Opcodes.ALOAD, 20);
                    mv.visitInsn(Opcodes.ICONST_1);
                    mv.visitInsn(Opcodes.ICONST_0);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraftforge/common/util/BlockSnapshot", "restore", "(ZZ)Z", false);
                    mv.visitInsn(Opcodes.POP);
                    Label l37 = new Label();
                    mv.visitLabel(l37);
                    mv.visitLineNumber(772, l37);
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitInsn(Opcodes.ICONST_0);
                    mv.visitFieldInsn(Opcodes.PUTFIELD, "net/minecraft/world/World", "restoringBlockSnapshots", "Z");
                    Label l38 = new Label();
                    mv.visitLabel(l38);
                    mv.visitLineNumber(773, l38);
                    mv.visitJumpInsn(Opcodes.GOTO, l33);
                    mv.visitLabel(l34);
                    mv.visitLineNumber(774, l34);
                    // Chops the block iterator from the frame so slot 19 can be reused for the
                    // entity iterator; the frame at l39 appends it back as Iterator.
                    mv.visitFrame(Opcodes.F_CHOP,1, null, 0, null);
                    // Unlinks captured entities newest first, reversing what the func_72838_d
                    // replacement did during capture: players leave field_73010_i followed by
                    // func_72854_c, and every entity is removed from the chunk func_72964_e
                    // returns and from field_72996_f. func_72923_a was not called during capture,
                    // so nothing here undoes it.
                    mv.visitVarInsn(Opcodes.ALOAD, 18);
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC, "com/google/common/collect/Lists", "reverse", "(Ljava/util/List;)Ljava/util/List;", false);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/List", "iterator", "()Ljava/util/Iterator;", true);
                    mv.visitVarInsn(Opcodes.ASTORE, 19);
                    Label l39 = new Label();
                    mv.visitLabel(l39);
                    mv.visitFrame(Opcodes.F_APPEND,1, new Object[] {"java/util/Iterator"}, 0, null);
                    mv.visitVarInsn(Opcodes.ALOAD, 19);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "hasNext", "()Z", true);
                    Label l40 = new Label();
                    mv.visitJumpInsn(Opcodes.IFEQ, l40);
                    mv.visitVarInsn(Opcodes.ALOAD, 19);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "next", "()Ljava/lang/Object;", true);
                    mv.visitTypeInsn(Opcodes.CHECKCAST, "net/minecraft/entity/Entity");
                    mv.visitVarInsn(Opcodes.ASTORE, 20);
                    Label l41 = new Label();
                    mv.visitLabel(l41);
                    mv.visitLineNumber(775, l41);
                    // Each entity first gets func_184174_b with false and then func_70106_y; the
                    // steps after these remove the world's and the chunk's references to it.
                    mv.visitVarInsn(Opcodes.ALOAD, 20);
                    mv.visitInsn(Opcodes.ICONST_0);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/entity/Entity", "func_184174_b", "(Z)V", false);
                    Label l42 = new Label();
                    mv.visitLabel(l42);
                    mv.visitLineNumber(776, l42);
                    mv.visitVarInsn(Opcodes.ALOAD, 20);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/entity/Entity", "func_70106_y", "()V", false);
                    Label l43 = new Label();
                    mv.visitLabel(l43);
                    mv.visitLineNumber(777, l43);
                    mv.visitVarInsn(Opcodes.ALOAD, 20);
                    // Only EntityPlayer instances were added to field_73010_i by the replacement,
                    // so only they are removed from it, each followed by the same func_72854_c
                    // call the add made.
                    mv.visitTypeInsn(Opcodes.INSTANCEOF, "net/minecraft/entity/player/EntityPlayer");
                    Label l44 = new Label();
                    mv.visitJumpInsn(Opcodes.IFEQ, l44);
                    Label l45 = new Label();
                    mv.visitLabel(l45);
                    mv.visitLineNumber(778, l45);
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/world/World", "field_73010_i", "Ljava/util/List;");
                    mv.visitVarInsn(Opcodes.ALOAD, 20);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/List", "remove", "(Ljava/lang/Object;)Z", true);
                    mv.visitInsn(Opcodes.POP);
                    Label l46 = new Label();
                    mv.visitLabel(l46);
                    mv.visitLineNumber(779, l46);
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/world/World", "func_72854_c", "()V", false);
                    mv.visitLabel(l44);
                    mv.visitLineNumber(781, l44);
                    // Frame appends slot 20 as Entity on top of the loop frame, since both the
                    // player and the non-player paths arrive here holding the entity.
                    mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] {"net/minecraft/entity/Entity"}, 0, null);
                    // Looks up the chunk with the entity's own field_70176_ah and field_70164_aj,
                    // stored in slots 21 (i) and 22 (j), rather than recomputing them from its
                    // position. Slots 21 and 22 are reused by the commit loop for updateFlag and
                    // oldBlock, which is why each use has its own frame.
                    mv.visitVarInsn(Opcodes.ALOAD, 20);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/entity/Entity", "field_70176_ah", "I");
                    mv.visitVarInsn(Opcodes.ISTORE, 21);
                    Label l47 = new Label();
                    mv.visitLabel(l47);
                    mv.visitLineNumber(782, l47);
                    mv.visitVarInsn(Opcodes.ALOAD, 20);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/entity/Entity", "field_70164_aj", "I");
                    mv.visitVarInsn(Opcodes.ISTORE, 22);
                    Label l48 = new Label();
                    mv.visitLabel(l48);
                    mv.visitLineNumber(783, l48);
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitVarInsn(Opcodes.ILOAD, 21);
                    mv.visitVarInsn(Opcodes.ILOAD, 22);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/world/World", "func_72964_e", "(II)Lnet/minecraft/world/chunk/Chunk;", false);
                    mv.visitVarInsn(Opcodes.ALOAD, 20);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/world/chunk/Chunk", "func_76622_b", "(Lnet/minecraft/entity/Entity;)V", false);
                    Label l49 = new Label();
                    mv.visitLabel(l49);
                    mv.visitLineNumber(784, l49);
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/world/World", "field_72996_f", "Ljava/util/List;");
                    mv.visitVarInsn(Opcodes.ALOAD, 20);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/List", "remove", "(Ljava/lang/Object;)Z", true);
                    mv.visitInsn(Opcodes.POP);
                    Label l50 = new Label();
                    mv.visitLabel(l50);
                    mv.visitLineNumber(785, l50);
                    mv.visitJumpInsn(Opcodes.GOTO, l39);
                    mv.visitLabel(l40);
                    mv.visitFrame(Opcodes.F_CHOP,2, null, 0, null);
                    // F_CHOP 2 drops the iterator and entity slots, leaving slots 0 to 18, and the
                    // cancel path then jumps over the commit code to the shared cleanup at l10.
                    mv.visitJumpInsn(Opcodes.GOTO, l10);
                    mv.visitLabel(l30);
                    mv.visitLineNumber(788, l30);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    // Commit path: puts the post-use meta and size from slots 13 and 14 back on
                    // the stack, undoing the pre-use write-back made before the event.
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitVarInsn(Opcodes.ILOAD, 13);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_77964_b", "(I)V", false);
                    Label l51 = new Label();
                    mv.visitLabel(l51);
                    mv.visitLineNumber(789, l51);
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitVarInsn(Opcodes.ILOAD, 14);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_190920_e", "(I)V", false);
                    Label l52 = new Label();
                    mv.visitLabel(l52);
                    mv.visitLineNumber(790, l52);
                    mv.visitVarInsn(Opcodes.ALOAD, 11);
                    Label l53 = new Label();
                    mv.visitJumpInsn(Opcodes.IFNULL, l53);
                    Label l54 = new Label();
                    mv.visitLabel(l54);
                    mv.visitLineNumber(791, l54);
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitVarInsn(Opcodes.ALOAD, 15);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_77982_d", "(Lnet/minecraft/nbt/NBTTagCompound;)V", false);
                    mv.visitLabel(l53);
                    mv.visitLineNumber(794, l53);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    // Walks block snapshots in capture order. For each one, updateFlag is the
                    // snapshot's getFlag value, oldBlock its getReplacedBlock state and newBlock
                    // the state func_180495_p now reports at its getPos position.
                    mv.visitVarInsn(Opcodes.ALOAD, 17);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/List", "iterator", "()Ljava/util/Iterator;", true);
                    mv.visitVarInsn(Opcodes.ASTORE, 19);
                    Label l55 = new Label();
                    mv.visitLabel(l55);
                    mv.visitFrame(Opcodes.F_APPEND,1, new Object[] {"java/util/Iterator"}, 0, null);
                    mv.visitVarInsn(Opcodes.ALOAD, 19);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "hasNext", "()Z", true);
                    Label l56 = new Label();
                    mv.visitJumpInsn(Opcodes.IFEQ, l56);
                    mv.visitVarInsn(Opcodes.ALOAD, 19);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "next", "()Ljava/lang/Object;", true);
                    mv.visitTypeInsn(Opcodes.CHECKCAST, "net/minecraftforge/common/util/BlockSnapshot");
                    mv.visitVarInsn(Opcodes.ASTORE, 20);
                    Label l57 = new Label();
                    mv.visitLabel(l57);
                    mv.visitLineNumber(795, l57);
                    mv.visitVarInsn(Opcodes.ALOAD, 20);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraftforge/common/util/BlockSnapshot", "getFlag", "()I", false);
                    mv.visitVarInsn(Opcodes.ISTORE, 21);
                    Label l58 = new Label();
                    mv.visitLabel(l58);
                    mv.visitLineNumber(796, l58);
                    mv.visitVarInsn(Opcodes.ALOAD, 20);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraftforge/common/util/BlockSnapshot", "getReplacedBlock", "()Lnet/minecraft/block/state/IBlockState;", false);
                    mv.visitVarInsn(Opcodes.ASTORE, 22);
                    Label l59 = new Label();
                    mv.visitLabel(l59);
                    mv.visitLineNumber(797, l59);
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitVarInsn(Opcodes.ALOAD, 20);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraftforge/common/util/BlockSnapshot", "getPos", "()Lnet/minecraft/util/math/BlockPos;", false);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/world/World", "func_180495_p", "(Lnet/minecraft/util/math/BlockPos;)Lnet/minecraft/block/state/IBlockState;", false);
                    mv.visitVarInsn(Opcodes.ASTORE, 23);
                    Label l60 = new Label();
                    mv.visitLabel(l60);
                    mv.visitLineNumber(798, l60);
                    // func_176213_c runs on the new block only when hasTileEntity for newBlock
                    // returns false; for a block with a tile entity it is skipped and control goes
                    // straight to the notify call.
                    mv.visitVarInsn(Opcodes.ALOAD, 23);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "net/minecraft/block/state/IBlockState", "func_177230_c", "()Lnet/minecraft/block/Block;", true);
                    mv.visitVarInsn(Opcodes.ALOAD, 23);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/block/Block", "hasTileEntity", "(Lnet/minecraft/block/state/IBlockState;)Z", false);
                    Label l61 = new Label();
                    mv.visitJumpInsn(Opcodes.IFNE, l61);
                    Label l62 = new Label();
                    mv.visitLabel(l62);
                    mv.visitLineNumber(800, l62);
                    mv.visitVarInsn(Opcodes.ALOAD, 23);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "net/minecraft/block/state/IBlockState", "func_177230_c", "()Lnet/minecraft/block/Block;", true);
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitVarInsn(Opcodes.ALOAD, 20);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraftforge/common/util/BlockSnapshot", "getPos", "()Lnet/minecraft/util/math/BlockPos;", false);
                    mv.visitVarInsn(Opcodes.ALOAD, 23);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/block/Block", "func_176213_c", "(Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/block/state/IBlockState;)V", false);
                    mv.visitLabel(l61);
                    mv.visitLineNumber(803, l61);
                    // Full frame at the join after the optional func_176213_c call with all 24
                    // slots live: iterator, snapshot, updateFlag and the two states occupy slots
                    // 19 to 23.
                    mv.visitFrame(Opcodes.F_FULL, 24, new Object[] {"net/minecraft/item/ItemStack", "net/minecraft/entity/player/EntityPlayer", "net/minecraft/world/World", "net/minecraft/util/math/BlockPos", "net/minecraft/util/EnumFacing", Opcodes.FLOAT, Opcodes.FLOAT, Opcodes.FLOAT, "net/minecraft/util/EnumHand", Opcodes.INTEGER, Opcodes.INTEGER, "net/minecraft/nbt/NBTTagCompound", "net/minecraft/util/EnumActionResult", Opcodes.INTEGER, Opcodes.INTEGER, "net/minecraft/nbt/NBTTagCompound", "net/minecraftforge/event/world/BlockEvent$PlaceEvent", "java/util/List", "java/util/List", "java/util/Iterator", "net/minecraftforge/common/util/BlockSnapshot", Opcodes.INTEGER, "net/minecraft/block/state/IBlockState", "net/minecraft/block/state/IBlockState"}, 0, new Object[] {});
                    // markAndNotifyBlock receives the snapshot position, a null chunk, oldBlock,
                    // newBlock and updateFlag, once per snapshot.
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitVarInsn(Opcodes.ALOAD, 20);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraftforge/common/util/BlockSnapshot", "getPos", "()Lnet/minecraft/util/math/BlockPos;", false);
                    mv.visitInsn(Opcodes.ACONST_NULL);
                    mv.visitVarInsn(Opcodes.ALOAD, 22);
                    mv.visitVarInsn(Opcodes.ALOAD, 23);
                    mv.visitVarInsn(Opcodes.ILOAD, 21);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/world/World", "markAndNotifyBlock", "(Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/world/chunk/Chunk;Lnet/minecraft/block/state/IBlockState;Lnet/minecraft/block/state/IBlockState;I)V", false);
                    Label l63 = new Label();
                    mv.visitLabel(l63);
                    mv.visitLineNumber(804, l63);
                    mv.visitJumpInsn(Opcodes.GOTO, l55);
                    mv.visitLabel(l56);
                    mv.visitLineNumber(805, l56);
                    // Full frame after the block loop listing only slots 0 to 18, so slots 19 and
                    // 20 are free for the entity loop that follows.
                    mv.visitFrame(Opcodes.F_FULL, 19, new Object[] {"net/minecraft/item/ItemStack", "net/minecraft/entity/player/EntityPlayer", "net/minecraft/world/World", "net/minecraft/util/math/BlockPos", "net/minecraft/util/EnumFacing", Opcodes.FLOAT, Opcodes.FLOAT, Opcodes.FLOAT, "net/minecraft/util/EnumHand", Opcodes.INTEGER, Opcodes.INTEGER, "net/minecraft/nbt/NBTTagCompound", "net/minecraft/util/EnumActionResult", Opcodes.INTEGER, Opcodes.INTEGER, "net/minecraft/nbt/NBTTagCompound", "net/minecraftforge/event/world/BlockEvent$PlaceEvent", "java/util/List", "java/util/List"}, 0, new Object[] {});
                    // Passes each captured entity to func_72923_a in capture order. The
                    // func_72838_d replacement skips that call while captureBlockSnapshots is
                    // true, so an accepted placement completes it here; a cancelled one never
                    // reaches this loop.
                    mv.visitVarInsn(Opcodes.ALOAD, 18);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/List", "iterator", "()Ljava/util/Iterator;", true);
                    mv.visitVarInsn(Opcodes.ASTORE, 19);
                    Label l64 = new Label();
                    mv.visitLabel(l64);
                    mv.visitFrame(Opcodes.F_APPEND,1, new Object[] {"java/util/Iterator"}, 0, null);
                    mv.visitVarInsn(Opcodes.ALOAD, 19);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "hasNext", "()Z", true);
                    Label l65 = new Label();
                    mv.visitJumpInsn(Opcodes.IFEQ, l65);
                    mv.visitVarInsn(Opcodes.ALOAD, 19);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "next", "()Ljava/lang/Object;", true);
                    mv.visitTypeInsn(Opcodes.CHECKCAST, "net/minecraft/entity/Entity");
                    mv.visitVarInsn(Opcodes.ASTORE, 20);
                    Label l66 = new Label();
                    mv.visitLabel(l66);
                    mv.visitLineNumber(806, l66);
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitVarInsn(Opcodes.ALOAD, 20);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/world/World", "func_72923_a", "(Lnet/minecraft/entity/Entity;)V", false);
                    Label l67 = new Label();
                    mv.visitLabel(l67);
                    mv.visitLineNumber(807, l67);
                    mv.visitJumpInsn(Opcodes.GOTO, l64);
                    mv.visitLabel(l65);
                    mv.visitLineNumber(808, l65);
                    mv.visitFrame(Opcodes.F_CHOP,1, null, 0, null);
                    // Credits the player with the stat StatList.func_188057_b returns for the
                    // stack's item. It runs only after SUCCESS on the commit path, so failed or
                    // cancelled uses add nothing.
                    mv.visitVarInsn(Opcodes.ALOAD, 1);
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_77973_b", "()Lnet/minecraft/item/Item;", false);
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC, "net/minecraft/stats/StatList", "func_188057_b", "(Lnet/minecraft/item/Item;)Lnet/minecraft/stats/StatBase;", false);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/entity/player/EntityPlayer", "func_71029_a", "(Lnet/minecraft/stats/StatBase;)V", false);
                    mv.visitLabel(l10);
                    mv.visitLineNumber(811, l10);
                    // Cleanup join reached from three paths: non-SUCCESS, cancel and commit. The
                    // frame lists only slots 0 to 12 because slots 13 and above are never stored
                    // on the non-SUCCESS path.
                    mv.visitFrame(Opcodes.F_FULL, 13, new Object[] {"net/minecraft/item/ItemStack", "net/minecraft/entity/player/EntityPlayer", "net/minecraft/world/World", "net/minecraft/util/math/BlockPos", "net/minecraft/util/EnumFacing", Opcodes.FLOAT, Opcodes.FLOAT, Opcodes.FLOAT, "net/minecraft/util/EnumHand", Opcodes.INTEGER, Opcodes.INTEGER, "net/minecraft/nbt/NBTTagCompound", "net/minecraft/util/EnumActionResult"}, 0, new Object[] {});
                    // Clears both World lists on every exit. On the non-SUCCESS path this is the
                    // only clear, so whatever the item's call captured is dropped from the lists;
                    // on the other paths the lists were already cleared after copying and this
                    // repeats it.
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/world/World", "capturedBlockSnapshots", "Ljava/util/ArrayList;");
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/ArrayList", "clear", "()V", false);
                    // Before the entity list is cleared, each entity still in it, which only the
                    // non-SUCCESS path leaves there, is passed to func_72923_a, so the entities
                    // that path keeps linked are fully added. Slot 13 holds the iterator.
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/world/World", "capturedEntitySnapshots", "Ljava/util/ArrayList;");
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/ArrayList", "iterator", "()Ljava/util/Iterator;", false);
                    mv.visitVarInsn(Opcodes.ASTORE, 13);
                    Label l71 = new Label();
                    mv.visitLabel(l71);
                    mv.visitFrame(Opcodes.F_APPEND,1, new Object[] {"java/util/Iterator"}, 0, null);
                    mv.visitVarInsn(Opcodes.ALOAD, 13);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "hasNext", "()Z", true);
                    Label l72 = new Label();
                    mv.visitJumpInsn(Opcodes.IFEQ, l72);
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitVarInsn(Opcodes.ALOAD, 13);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/Iterator", "next", "()Ljava/lang/Object;", true);
                    mv.visitTypeInsn(Opcodes.CHECKCAST, "net/minecraft/entity/Entity");
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/world/World", "func_72923_a", "(Lnet/minecraft/entity/Entity;)V", false);
                    mv.visitJumpInsn(Opcodes.GOTO, l71);
                    mv.visitLabel(l72);
                    mv.visitFrame(Opcodes.F_CHOP,1, null, 0, null);
                    Label l68 = new Label();
                    mv.visitLabel(l68);
                    mv.visitLineNumber(812, l68);
                    mv.visitVarInsn(Opcodes.ALOAD, 2);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/world/World", "capturedEntitySnapshots", "Ljava/util/ArrayList;");
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/ArrayList", "clear", "()V", false);
                    Label l69 = new Label();
                    mv.visitLabel(l69);
                    mv.visitLineNumber(814, l69);
                    // Returns slot 12, the item's own result, or FAIL when a cancelled event
                    // replaced it.
                    mv.visitVarInsn(Opcodes.ALOAD, 12);
                    mv.visitInsn(Opcodes.ARETURN);
                    Label l70 = new Label();
                    mv.visitLabel(l70);
                    // Debug entries give names and live ranges per slot; slot 20 appears as
                    // blocksnapshot, entity and snap, and slots 21 and 22 under two names each,
                    // each bounded by its labels. They do not affect execution.
                    mv.visitLocalVariable("blocksnapshot", "Lnet/minecraftforge/common/util/BlockSnapshot;", null, l35, l38, 20);
                    mv.visitLocalVariable("i", "I", null, l47, l50, 21);
                    mv.visitLocalVariable("j", "I", null, l48, l50, 22);
                    mv.visitLocalVariable("entity", "Lnet/minecraft/entity/Entity;", null, l41, l50, 20);
                    mv.visitLocalVariable("updateFlag", "I", null, l58, l63, 21);
                    mv.visitLocalVariable("oldBlock", "Lnet/minecraft/block/state/IBlockState;", null, l59, l63, 22);
                    mv.visitLocalVariable("newBlock", "Lnet/minecraft/block/state/IBlockState;", null, l60, l63, 23);
                    mv.visitLocalVariable("snap", "Lnet/minecraftforge/common/util/BlockSnapshot;", null, l57, l63, 20);
                    mv.visitLocalVariable("entity", "Lnet/minecraft/entity/Entity;", null, l66, l67, 20);
                    mv.visitLocalVariable("newMeta", "I", null, l12, l10, 13);
                    mv.visitLocalVariable("newSize", "I", null, l13, l10, 14);
                    mv.visitLocalVariable("newNBT", "Lnet/minecraft/nbt/NBTTagCompound;", null, l14, l10, 15);
                    mv.visitLocalVariable("placeEvent", "Lnet/minecraftforge/event/world/BlockEvent$PlaceEvent;", null, l17, l10, 16);
                    mv.visitLocalVariable("blockSnapshots", "Ljava/util/List;", "Ljava/util/List<Lnet/minecraftforge/common/util/BlockSnapshot;>;", l18, l10, 17);
                    mv.visitLocalVariable("entitySnapshots", "Ljava/util/List;", "Ljava/util/List<Lnet/minecraft/entity/Entity;>;", l20, l10, 18);
                    mv.visitLocalVariable("itemstack", "Lnet/minecraft/item/ItemStack;", null, l0, l70, 0);
                    mv.visitLocalVariable("player", "Lnet/minecraft/entity/player/EntityPlayer;", null, l0, l70, 1);
                    mv.visitLocalVariable("world", "Lnet/minecraft/world/World;", null, l0, l70, 2);
                    mv.visitLocalVariable("pos", "Lnet/minecraft/util/math/BlockPos;", null, l0, l70, 3);
                    mv.visitLocalVariable("side", "Lnet/minecraft/util/EnumFacing;", null, l0, l70, 4);
                    mv.visitLocalVariable("hitX", "F", null, l0, l70, 5);
                    mv.visitLocalVariable("hitY", "F", null, l0, l70, 6);
                    mv.visitLocalVariable("hitZ", "F", null, l0, l70, 7);
                    mv.visitLocalVariable("hand", "Lnet/minecraft/util/EnumHand;", null, l0, l70, 8);
                    mv.visitLocalVariable("meta", "I", null, l1, l70, 9);
                    mv.visitLocalVariable("size", "I", null, l2, l70, 10);
                    mv.visitLocalVariable("nbt", "Lnet/minecraft/nbt/NBTTagCompound;", null, l3, l70, 11);
                    mv.visitLocalVariable("ret", "Lnet/minecraft/util/EnumActionResult;", null, l8, l70, 12);
                    // Max stack 9 comes from the func_180614_a call, max locals 24 from slots 0 to
                    // 23. With flag 0 the writer keeps these numbers as given, so they must grow
                    // with any deeper push or added slot.
                    mv.visitMaxs(9, 24);
                    mv.visitEnd();

                    // Returning null after writing the new method means the matched method's own
                    // body from the input is never visited, so only the body built above reaches
                    // the output.
                    return null;
                }
                // Every other method is copied as is.
                return super.visitMethod(access, name, desc, signature, exceptions);
            }
        }; classReader.accept(classVisitor, Opcodes.ASM4);
        // accept has already driven every visit callback, so the writer holds the complete class
        // when its bytes are produced.
        return classWriter.toByteArray();
    }

    /**
     * The input must be World's own class bytes: the added field, the constructor code and the new
     * method body all use net/minecraft/world/World as the owner for slot 0.
     */
    @Transform("net.minecraft.world.World")
    public static byte[] worldTransform(byte[] basicClass) {
        ClassReader classReader = new ClassReader(basicClass);
        // Same writer setup as above: unmatched methods are copied, and frames and maxima written
        // here are kept exactly as given.
        ClassWriter classWriter = new ClassWriter(classReader, 0);
        ClassVisitor classVisitor = new ClassVisitor(Opcodes.ASM4, classWriter) {
            // visit is the first callback for the class, so the field declared here is written
            // before any field or method coming from the input.
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                // super.visit has to come first so the class header is written before the field is
                // declared. The field is added unconditionally, once per class, with a generic
                // signature recording ArrayList of Entity.
                super.visit(version, access, name, signature, superName, interfaces);
                // Adds the list that collects entities spawned while block snapshots are captured
                FieldVisitor fv = super.visitField(Opcodes.ACC_PUBLIC, "capturedEntitySnapshots", "Ljava/util/ArrayList;", "Ljava/util/ArrayList<Lnet/minecraft/entity/Entity;>;", null);
                fv.visitEnd();
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
                // Matches constructors by name alone, so every constructor gets the initializer
                // regardless of its descriptor.
                if(name.equals("<init>")) {
                    // Wraps the writer's visitor for this constructor; instructions pass through
                    // unchanged except that visitCode first emits the field initialisation.
                    return new MethodVisitor(Opcodes.ASM4, super.visitMethod(access, name, desc, signature, exceptions)) {
                        // visitCode is called once, before the first instruction, so the code
                        // emitted here runs at constructor entry, ahead of the constructor's own
                        // super call; the verifier accepts a PUTFIELD on this at that point
                        // because the field is declared in World itself.
                        @Override
                        public void visitCode() {
                            // Initializes capturedEntitySnapshots at the start of every constructor
                            mv.visitVarInsn(Opcodes.ALOAD, 0);
                            // Stack holds this, a new ArrayList and its duplicate; INVOKESPECIAL
                            // consumes one copy and PUTFIELD stores the other. That takes three
                            // stack slots, and since this constructor's maxima come from the input
                            // unchanged, its declared max stack must already be at least three.
                            mv.visitTypeInsn(Opcodes.NEW, "java/util/ArrayList");
                            mv.visitInsn(Opcodes.DUP);
                            mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/util/ArrayList", "<init>", "()V", false);
                            mv.visitFieldInsn(Opcodes.PUTFIELD, "net/minecraft/world/World", "capturedEntitySnapshots", "Ljava/util/ArrayList;");
                        }
                    };
                }
                // Replaces spawnEntity (deobfuscated or obfuscated name) with a version that records captured entities
                if(name.equals("func_72838_d") || (name.equals("a") && desc.equals("(Lvg;)Z"))) {
                    // Writes the replacement under the fixed name func_72838_d with descriptor
                    // (Lnet/minecraft/entity/Entity;)Z and only ACC_PUBLIC, whichever of the two
                    // accepted name and descriptor pairs matched; a method matched as a with
                    // (Lvg;)Z therefore comes out renamed and retyped.
                    MethodVisitor mv = super.visitMethod(Opcodes.ACC_PUBLIC, "func_72838_d", "(Lnet/minecraft/entity/Entity;)Z", null, null);
                    mv.visitCode();
                    Label l0 = new Label();
                    mv.visitLabel(l0);
                    mv.visitLineNumber(1103, l0);
                    // When field_72995_K is false, returns false for a null entity, or for an
                    // EntityItem while restoringBlockSnapshots is true; when field_72995_K is true
                    // none of these checks run and the entity goes on to the next steps.
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/world/World", "field_72995_K", "Z");
                    Label l1 = new Label();
                    mv.visitJumpInsn(Opcodes.IFNE, l1);
                    mv.visitVarInsn(Opcodes.ALOAD, 1);
                    Label l2 = new Label();
                    mv.visitJumpInsn(Opcodes.IFNULL, l2);
                    mv.visitVarInsn(Opcodes.ALOAD, 1);
                    mv.visitTypeInsn(Opcodes.INSTANCEOF, "net/minecraft/entity/item/EntityItem");
                    mv.visitJumpInsn(Opcodes.IFEQ, l1);
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/world/World", "restoringBlockSnapshots", "Z");
                    mv.visitJumpInsn(Opcodes.IFEQ, l1);
                    mv.visitLabel(l2);
                    mv.visitLineNumber(1105, l2);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    mv.visitInsn(Opcodes.ICONST_0);
                    mv.visitInsn(Opcodes.IRETURN);
                    mv.visitLabel(l1);
                    mv.visitLineNumber(1107, l1);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    // Divides field_70165_t and field_70161_v by 16.0 and hands each quotient to
                    // MathHelper.func_76128_c, storing the int results in slots 2 (i) and 3 (j); a
                    // value of 35.5 gives a quotient of 2.21875 before that call. The pair goes to
                    // func_175680_a and to func_72964_e, which returns the Chunk the entity is
                    // linked into.
                    mv.visitVarInsn(Opcodes.ALOAD, 1);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/entity/Entity", "field_70165_t", "D");
                    mv.visitLdcInsn(new Double("16.0"));
                    mv.visitInsn(Opcodes.DDIV);
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC, "net/minecraft/util/math/MathHelper", "func_76128_c", "(D)I", false);
                    mv.visitVarInsn(Opcodes.ISTORE, 2);
                    Label l3 = new Label();
                    mv.visitLabel(l3);
                    mv.visitLineNumber(1108, l3);
                    mv.visitVarInsn(Opcodes.ALOAD, 1);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/entity/Entity", "field_70161_v", "D");
                    mv.visitLdcInsn(new Double("16.0"));
                    mv.visitInsn(Opcodes.DDIV);
                    mv.visitMethodInsn(Opcodes.INVOKESTATIC, "net/minecraft/util/math/MathHelper", "func_76128_c", "(D)I", false);
                    mv.visitVarInsn(Opcodes.ISTORE, 3);
                    Label l4 = new Label();
                    mv.visitLabel(l4);
                    mv.visitLineNumber(1109, l4);
                    mv.visitVarInsn(Opcodes.ALOAD, 1);
                    // Slot 4 (flag) starts as the entity's field_98038_p and is forced true for
                    // any EntityPlayer; a true flag skips the func_175680_a test and also
                    // overrides a cancelled join event further down.
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/entity/Entity", "field_98038_p", "Z");
                    mv.visitVarInsn(Opcodes.ISTORE, 4);
                    Label l5 = new Label();
                    mv.visitLabel(l5);
                    mv.visitLineNumber(1111, l5);
                    mv.visitVarInsn(Opcodes.ALOAD, 1);
                    mv.visitTypeInsn(Opcodes.INSTANCEOF, "net/minecraft/entity/player/EntityPlayer");
                    Label l6 = new Label();
                    mv.visitJumpInsn(Opcodes.IFEQ, l6);
                    Label l7 = new Label();
                    mv.visitLabel(l7);
                    mv.visitLineNumber(1112, l7);
                    mv.visitInsn(Opcodes.ICONST_1);
                    mv.visitVarInsn(Opcodes.ISTORE, 4);
                    mv.visitLabel(l6);
                    mv.visitLineNumber(1115, l6);
                    mv.visitFrame(Opcodes.F_APPEND,3, new Object[] {Opcodes.INTEGER, Opcodes.INTEGER, Opcodes.INTEGER}, 0, null);
                    // When flag is false and func_175680_a(i, j, false) returns false, the entity
                    // is refused with false before any list, event or chunk is touched.
                    mv.visitVarInsn(Opcodes.ILOAD, 4);
                    Label l8 = new Label();
                    mv.visitJumpInsn(Opcodes.IFNE, l8);
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitVarInsn(Opcodes.ILOAD, 2);
                    mv.visitVarInsn(Opcodes.ILOAD, 3);
                    mv.visitInsn(Opcodes.ICONST_0);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/world/World", "func_175680_a", "(IIZ)Z", false);
                    mv.visitJumpInsn(Opcodes.IFNE, l8);
                    Label l9 = new Label();
                    mv.visitLabel(l9);
                    mv.visitLineNumber(1116, l9);
                    mv.visitInsn(Opcodes.ICONST_0);
                    mv.visitInsn(Opcodes.IRETURN);
                    mv.visitLabel(l8);
                    mv.visitLineNumber(1118, l8);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    // Players are added to field_73010_i and func_72854_c is called before the
                    // join event is posted; the rollback in the hooks replacement mirrors this by
                    // removing the player and calling func_72854_c again.
                    mv.visitVarInsn(Opcodes.ALOAD, 1);
                    mv.visitTypeInsn(Opcodes.INSTANCEOF, "net/minecraft/entity/player/EntityPlayer");
                    Label l10 = new Label();
                    mv.visitJumpInsn(Opcodes.IFEQ, l10);
                    Label l11 = new Label();
                    mv.visitLabel(l11);
                    mv.visitLineNumber(1119, l11);
                    mv.visitVarInsn(Opcodes.ALOAD, 1);
                    mv.visitTypeInsn(Opcodes.CHECKCAST, "net/minecraft/entity/player/EntityPlayer");
                    mv.visitVarInsn(Opcodes.ASTORE, 5);
                    Label l12 = new Label();
                    mv.visitLabel(l12);
                    mv.visitLineNumber(1120, l12);
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/world/World", "field_73010_i", "Ljava/util/List;");
                    mv.visitVarInsn(Opcodes.ALOAD, 5);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/List", "add", "(Ljava/lang/Object;)Z", true);
                    mv.visitInsn(Opcodes.POP);
                    Label l13 = new Label();
                    mv.visitLabel(l13);
                    mv.visitLineNumber(1121, l13);
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/world/World", "func_72854_c", "()V", false);
                    mv.visitLabel(l10);
                    mv.visitLineNumber(1124, l10);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    // Posts an EntityJoinWorldEvent for the entity and this world on
                    // MinecraftForge.EVENT_BUS. A true result from post refuses the entity only
                    // when flag is false, so players and field_98038_p entities go on even if a
                    // handler cancels. The stack peaks here at five, bus, new event, duplicate,
                    // entity and world, which is the max stack of 5.
                    mv.visitFieldInsn(Opcodes.GETSTATIC, "net/minecraftforge/common/MinecraftForge", "EVENT_BUS", "Lnet/minecraftforge/fml/common/eventhandler/EventBus;");
                    mv.visitTypeInsn(Opcodes.NEW, "net/minecraftforge/event/entity/EntityJoinWorldEvent");
                    mv.visitInsn(Opcodes.DUP);
                    mv.visitVarInsn(Opcodes.ALOAD, 1);
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitMethodInsn(Opcodes.INVOKESPECIAL, "net/minecraftforge/event/entity/EntityJoinWorldEvent", "<init>", "(Lnet/minecraft/entity/Entity;Lnet/minecraft/world/World;)V", false);
                    Label l14 = new Label();
                    mv.visitLabel(l14);
                    mv.visitLineNumber(1125, l14);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraftforge/fml/common/eventhandler/EventBus", "post", "(Lnet/minecraftforge/fml/common/eventhandler/Event;)Z", false);
                    Label l15 = new Label();
                    mv.visitJumpInsn(Opcodes.IFEQ, l15);
                    mv.visitVarInsn(Opcodes.ILOAD, 4);
                    mv.visitJumpInsn(Opcodes.IFNE, l15);
                    Label l16 = new Label();
                    mv.visitLabel(l16);
                    mv.visitLineNumber(1126, l16);
                    mv.visitInsn(Opcodes.ICONST_0);
                    mv.visitInsn(Opcodes.IRETURN);
                    mv.visitLabel(l15);
                    mv.visitLineNumber(1127, l15);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    // Records the entity in capturedEntitySnapshots only while
                    // captureBlockSnapshots is true and field_72995_K is false; this is the list
                    // the hooks replacement copies, clears and then either unwinds or commits.
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/world/World", "captureBlockSnapshots", "Z");
                    Label l17 = new Label();
                    mv.visitJumpInsn(Opcodes.IFEQ, l17);
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/world/World", "field_72995_K", "Z");
                    mv.visitJumpInsn(Opcodes.IFNE, l17);
                    Label l18 = new Label();
                    mv.visitLabel(l18);
                    mv.visitLineNumber(1128, l18);
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/world/World", "capturedEntitySnapshots", "Ljava/util/ArrayList;");
                    mv.visitVarInsn(Opcodes.ALOAD, 1);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/util/ArrayList", "add", "(Ljava/lang/Object;)Z", false);
                    mv.visitInsn(Opcodes.POP);
                    mv.visitLabel(l17);
                    mv.visitLineNumber(1130, l17);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    // Every accepted entity is linked into the chunk for (i, j) and appended to
                    // field_72996_f, captured or not, which is why the rollback has to remove it
                    // from both.
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitVarInsn(Opcodes.ILOAD, 2);
                    mv.visitVarInsn(Opcodes.ILOAD, 3);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/world/World", "func_72964_e", "(II)Lnet/minecraft/world/chunk/Chunk;", false);
                    mv.visitVarInsn(Opcodes.ALOAD, 1);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/world/chunk/Chunk", "func_76612_a", "(Lnet/minecraft/entity/Entity;)V", false);
                    Label l19 = new Label();
                    mv.visitLabel(l19);
                    mv.visitLineNumber(1131, l19);
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/world/World", "field_72996_f", "Ljava/util/List;");
                    mv.visitVarInsn(Opcodes.ALOAD, 1);
                    mv.visitMethodInsn(Opcodes.INVOKEINTERFACE, "java/util/List", "add", "(Ljava/lang/Object;)Z", true);
                    mv.visitInsn(Opcodes.POP);
                    Label l20 = new Label();
                    mv.visitLabel(l20);
                    mv.visitLineNumber(1132, l20);
                    // func_72923_a is called only when captureBlockSnapshots is false; during
                    // capture it is left for the hooks replacement, which calls it for each
                    // captured entity once the placement is accepted or the item's result is not
                    // SUCCESS, and never for a cancelled one.
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitFieldInsn(Opcodes.GETFIELD, "net/minecraft/world/World", "captureBlockSnapshots", "Z");
                    Label l21 = new Label();
                    mv.visitJumpInsn(Opcodes.IFNE, l21);
                    Label l22 = new Label();
                    mv.visitLabel(l22);
                    mv.visitLineNumber(1133, l22);
                    mv.visitVarInsn(Opcodes.ALOAD, 0);
                    mv.visitVarInsn(Opcodes.ALOAD, 1);
                    mv.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "net/minecraft/world/World", "func_72923_a", "(Lnet/minecraft/entity/Entity;)V", false);
                    mv.visitLabel(l21);
                    mv.visitLineNumber(1135, l21);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    // Returns true for every entity that got past the three rejection points
                    // above.
                    mv.visitInsn(Opcodes.ICONST_1);
                    mv.visitInsn(Opcodes.IRETURN);
                    Label l23 = new Label();
                    mv.visitLabel(l23);
                    // The cast player in slot 5 is live only from l12 to l10, the player branch;
                    // the other slots span the whole body.
                    mv.visitLocalVariable("entityplayer", "Lnet/minecraft/entity/player/EntityPlayer;", null, l12, l10, 5);
                    mv.visitLocalVariable("this", "Lnet/minecraft/world/World;", null, l0, l23, 0);
                    mv.visitLocalVariable("entityIn", "Lnet/minecraft/entity/Entity;", null, l0, l23, 1);
                    mv.visitLocalVariable("i", "I", null, l3, l23, 2);
                    mv.visitLocalVariable("j", "I", null, l4, l23, 3);
                    mv.visitLocalVariable("flag", "Z", null, l5, l23, 4);
                    // Max stack 5 is the event construction; max locals 6 covers this, the entity,
                    // i, j, flag and the cast player in slot 5.
                    mv.visitMaxs(5, 6);
                    mv.visitEnd();
                    // Returning null keeps the matched method's own body from reaching the writer,
                    // so only the body built above is written.
                    return null;
                }

                // Non-constructor methods that do not match either accepted name and descriptor
                // are copied as is.
                return super.visitMethod(access, name, desc, signature, exceptions);
            }
        }; classReader.accept(classVisitor, Opcodes.ASM4);
        // The writer now holds the header, the added field, the patched constructors and the new
        // method, and returns them as class bytes.
        return classWriter.toByteArray();
    }
}
