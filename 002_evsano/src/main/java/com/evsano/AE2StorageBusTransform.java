/*
 * Rewrites four AE2 classes as they are handed in as byte arrays. Each method reads the bytes with
 * a ClassReader, passes them through an anonymous ClassVisitor that feeds a ClassWriter, and
 * returns the writer's bytes. The storage bus rewrite replaces getInventoryWrapper so it first
 * asks the target tile for STORAGE_MONITORABLE_ACCESSOR, and otherwise builds an
 * ItemHandlerAdapter with the bus and the target. The ItemHandlerAdapter rewrite adds the matching
 * constructor, a source field, and checks in injectItems and extractItems that notify the bus when
 * the source tile is gone. The last two transforms only change field access flags.
 */
package com.evsano;

import com.anotherera.core.Transform;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import static org.objectweb.asm.Opcodes.*;

/**
 * Bytecode transforms for AE2 storage bus classes.
 *
 * These transforms modify AE2 parts to support external storage monitorables
 * and expose fields publicly.
 */
public class AE2StorageBusTransform
{
    /**
     * Transform PartStorageBus to add support for external storage monitorables.
     *
     * This modifies getInventoryWrapper() to check for STORAGE_MONITORABLE_ACCESSOR
     * capability before falling back to regular IItemHandler capability.
     */
    @Transform("appeng.parts.misc.PartStorageBus")
    public static byte[] partStorageBusTransform(byte[] basicClass)
    {
        // The reader parses the incoming class; every transform here starts the same way.
        ClassReader cr = new ClassReader(basicClass);
        // Passing the reader lets unchanged methods be copied across as they are. Flags 0 means
        // ASM computes neither stack-map frames nor max stack and locals, so the replacement
        // method below declares all of them by hand and must be kept in step with any edit to its
        // instructions.
        ClassWriter cw = new ClassWriter(cr, 0);

        // Every class event is forwarded to cw unchanged except the one method intercepted in
        // visitMethod.
        ClassVisitor cv = new ClassVisitor(ASM4, cw)
        {
            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
            {
                // Matching is by name only, so any method called getInventoryWrapper is replaced,
                // whatever its descriptor.
                if (name.equals("getInventoryWrapper"))
                {
                    // The incoming access flags are overwritten rather than combined. The
                    // descriptor and generic signature passed next are fixed strings, so the
                    // emitted method always takes a TileEntity (slot 1) and returns an
                    // IMEInventory of IAEItemStack.
                    access = ACC_PRIVATE;
                    MethodVisitor mv = super.visitMethod(access, name, "(Lnet/minecraft/tileentity/TileEntity;)Lappeng/api/storage/IMEInventory;", "(Lnet/minecraft/tileentity/TileEntity;)Lappeng/api/storage/IMEInventory<Lappeng/api/storage/data/IAEItemStack;>;", null);
                    mv.visitCode();
                    Label l0 = new Label();
                    mv.visitLabel(l0);
                    mv.visitLineNumber(331, l0);
                    // Slot 2 holds the facing that func_176734_d derives from the bus's own facing
                    // (getSide then getFacing). Both capability queries below use this same side.
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "appeng/parts/misc/PartStorageBus", "getSide", "()Lappeng/api/util/AEPartLocation;", false);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "appeng/api/util/AEPartLocation", "getFacing", "()Lnet/minecraft/util/EnumFacing;", false);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/util/EnumFacing", "func_176734_d", "()Lnet/minecraft/util/EnumFacing;", false);
                    mv.visitVarInsn(ASTORE, 2);
                    Label l1 = new Label();
                    mv.visitLabel(l1);
                    mv.visitLineNumber(334, l1);
                    // The accessor capability is requested from the target for that side.
                    // CHECKCAST lets null through, so a target without the capability leaves null
                    // in slot 3 instead of throwing.
                    mv.visitVarInsn(ALOAD, 1);
                    mv.visitFieldInsn(GETSTATIC, "appeng/capabilities/Capabilities", "STORAGE_MONITORABLE_ACCESSOR", "Lnet/minecraftforge/common/capabilities/Capability;");
                    mv.visitVarInsn(ALOAD, 2);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/tileentity/TileEntity", "getCapability", "(Lnet/minecraftforge/common/capabilities/Capability;Lnet/minecraft/util/EnumFacing;)Ljava/lang/Object;", false);
                    mv.visitTypeInsn(CHECKCAST, "appeng/api/storage/IStorageMonitorableAccessor");
                    mv.visitVarInsn(ASTORE, 3);
                    Label l2 = new Label();
                    mv.visitLabel(l2);
                    mv.visitLineNumber(337, l2);
                    // A null accessor jumps to the item handler path at l3; otherwise the
                    // monitorable path runs and the item handler is never consulted.
                    mv.visitVarInsn(ALOAD, 3);
                    Label l3 = new Label();
                    mv.visitJumpInsn(IFNULL, l3);
                    Label l4 = new Label();
                    mv.visitLabel(l4);
                    mv.visitLineNumber(338, l4);
                    // The bus's mySrc field is the action source handed to accessor.getInventory,
                    // and the result is kept in slot 4.
                    mv.visitVarInsn(ALOAD, 3);
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitFieldInsn(GETFIELD, "appeng/parts/misc/PartStorageBus", "mySrc", "Lappeng/api/networking/security/IActionSource;");
                    mv.visitMethodInsn(INVOKEINTERFACE, "appeng/api/storage/IStorageMonitorableAccessor", "getInventory", "(Lappeng/api/networking/security/IActionSource;)Lappeng/api/storage/IStorageMonitorable;", true);
                    mv.visitVarInsn(ASTORE, 4);
                    Label l5 = new Label();
                    mv.visitLabel(l5);
                    mv.visitLineNumber(339, l5);
                    // An accessor that yields no monitorable leads to the null return at l6, not
                    // to the item handler fallback.
                    mv.visitVarInsn(ALOAD, 4);
                    Label l6 = new Label();
                    mv.visitJumpInsn(IFNULL, l6);
                    Label l7 = new Label();
                    mv.visitLabel(l7);
                    mv.visitLineNumber(340, l7);
                    // The adapter is built with four arguments, in this order: the item-channel
                    // monitor of the monitorable, the target's world, the position of the tile
                    // hosting this bus, and the target's own position.
                    mv.visitTypeInsn(NEW, "com/evsano/addon/StorageMonitorableAdapter");
                    mv.visitInsn(DUP);
                    mv.visitVarInsn(ALOAD, 4);
                    Label l8 = new Label();
                    mv.visitLabel(l8);
                    mv.visitLineNumber(341, l8);
                    // The item storage channel is looked up through AEApi and passed to
                    // IStorageMonitorable.getInventory. The returned IMEMonitor fills the
                    // adapter's IMEInventory parameter.
                    mv.visitMethodInsn(INVOKESTATIC, "appeng/api/AEApi", "instance", "()Lappeng/api/IAppEngApi;", false);
                    mv.visitMethodInsn(INVOKEINTERFACE, "appeng/api/IAppEngApi", "storage", "()Lappeng/api/storage/IStorageHelper;", true);
                    mv.visitLdcInsn(Type.getType("Lappeng/api/storage/channels/IItemStorageChannel;"));
                    mv.visitMethodInsn(INVOKEINTERFACE, "appeng/api/storage/IStorageHelper", "getStorageChannel", "(Ljava/lang/Class;)Lappeng/api/storage/IStorageChannel;", true);
                    mv.visitMethodInsn(INVOKEINTERFACE, "appeng/api/storage/IStorageMonitorable", "getInventory", "(Lappeng/api/storage/IStorageChannel;)Lappeng/api/storage/IMEMonitor;", true);
                    mv.visitVarInsn(ALOAD, 1);
                    Label l9 = new Label();
                    mv.visitLabel(l9);
                    mv.visitLineNumber(342, l9);
                    // The World comes from func_145831_w on the target, not on the bus's host.
                    mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/tileentity/TileEntity", "func_145831_w", "()Lnet/minecraft/world/World;", false);
                    mv.visitVarInsn(ALOAD, 0);
                    // getHost().getTile() reaches the tile that carries this bus, and
                    // func_174877_v gives its BlockPos for the third constructor argument.
                    mv.visitMethodInsn(INVOKEVIRTUAL, "appeng/parts/misc/PartStorageBus", "getHost", "()Lappeng/api/parts/IPartHost;", false);
                    mv.visitMethodInsn(INVOKEINTERFACE, "appeng/api/parts/IPartHost", "getTile", "()Lnet/minecraft/tileentity/TileEntity;", true);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/tileentity/TileEntity", "func_174877_v", "()Lnet/minecraft/util/math/BlockPos;", false);
                    mv.visitVarInsn(ALOAD, 1);
                    // The target's BlockPos, obtained the same way, is the last constructor
                    // argument.
                    mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/tileentity/TileEntity", "func_174877_v", "()Lnet/minecraft/util/math/BlockPos;", false);
                    mv.visitMethodInsn(INVOKESPECIAL, "com/evsano/addon/StorageMonitorableAdapter", "<init>", "(Lappeng/api/storage/IMEInventory;Lnet/minecraft/world/World;Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/util/math/BlockPos;)V", false);
                    Label l10 = new Label();
                    mv.visitLabel(l10);
                    mv.visitLineNumber(340, l10);
                    mv.visitInsn(ARETURN);
                    mv.visitLabel(l6);
                    mv.visitLineNumber(352, l6);
                    mv.visitFrame(Opcodes.F_APPEND, 3, new Object[]{"net/minecraft/util/EnumFacing", "appeng/api/storage/IStorageMonitorableAccessor", "appeng/api/storage/IStorageMonitorable"}, 0, null);
                    // Accessor present but no monitorable: the caller gets null.
                    mv.visitInsn(ACONST_NULL);
                    mv.visitInsn(ARETURN);
                    mv.visitLabel(l3);
                    mv.visitLineNumber(356, l3);
                    mv.visitFrame(Opcodes.F_CHOP, 1, null, 0, null);
                    // The standard item handler capability is queried with the same side.
                    // CHECKCAST again lets null through, and the result reuses slot 4.
                    mv.visitVarInsn(ALOAD, 1);
                    mv.visitFieldInsn(GETSTATIC, "net/minecraftforge/items/CapabilityItemHandler", "ITEM_HANDLER_CAPABILITY", "Lnet/minecraftforge/common/capabilities/Capability;");
                    mv.visitVarInsn(ALOAD, 2);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/tileentity/TileEntity", "getCapability", "(Lnet/minecraftforge/common/capabilities/Capability;Lnet/minecraft/util/EnumFacing;)Ljava/lang/Object;", false);
                    mv.visitTypeInsn(CHECKCAST, "net/minecraftforge/items/IItemHandler");
                    mv.visitVarInsn(ASTORE, 4);
                    Label l11 = new Label();
                    mv.visitLabel(l11);
                    mv.visitLineNumber(357, l11);
                    // No item handler either means a null return from l12.
                    mv.visitVarInsn(ALOAD, 4);
                    Label l12 = new Label();
                    mv.visitJumpInsn(IFNULL, l12);
                    Label l13 = new Label();
                    mv.visitLabel(l13);
                    mv.visitLineNumber(358, l13);
                    // The three-argument ItemHandlerAdapter constructor called here is the one
                    // added by itemHandlerAdapterTransform, so both transforms have to be applied
                    // together. The bus itself is passed as the IGridProxyable, which is what lets
                    // updateProxy cast it back to PartStorageBus.
                    mv.visitTypeInsn(NEW, "appeng/parts/misc/ItemHandlerAdapter");
                    mv.visitInsn(DUP);
                    mv.visitVarInsn(ALOAD, 4);
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitVarInsn(ALOAD, 1);
                    mv.visitMethodInsn(INVOKESPECIAL, "appeng/parts/misc/ItemHandlerAdapter", "<init>", "(Lnet/minecraftforge/items/IItemHandler;Lappeng/me/helpers/IGridProxyable;Lnet/minecraft/tileentity/TileEntity;)V", false);
                    mv.visitInsn(ARETURN);
                    mv.visitLabel(l12);
                    mv.visitLineNumber(361, l12);
                    // At l12 the frame adds the IItemHandler in slot 4 on top of the chopped frame
                    // from l3.
                    mv.visitFrame(Opcodes.F_APPEND, 1, new Object[]{"net/minecraftforge/items/IItemHandler"}, 0, null);
                    mv.visitInsn(ACONST_NULL);
                    mv.visitInsn(ARETURN);
                    Label l14 = new Label();
                    mv.visitLabel(l14);
                    // The local variable entries are debug names only. inventory ends at l3
                    // because slot 4 is reused as handlerExt on the fallback path.
                    mv.visitLocalVariable("inventory", "Lappeng/api/storage/IStorageMonitorable;", null, l5, l3, 4);
                    mv.visitLocalVariable("this", "Lappeng/parts/misc/PartStorageBus;", null, l0, l14, 0);
                    mv.visitLocalVariable("target", "Lnet/minecraft/tileentity/TileEntity;", null, l0, l14, 1);
                    mv.visitLocalVariable("targetSide", "Lnet/minecraft/util/EnumFacing;", null, l1, l14, 2);
                    mv.visitLocalVariable("accessor", "Lappeng/api/storage/IStorageMonitorableAccessor;", null, l2, l14, 3);
                    mv.visitLocalVariable("handlerExt", "Lnet/minecraftforge/items/IItemHandler;", null, l11, l14, 4);
                    // Max stack is 6: while the adapter is being built, the stack reaches adapter,
                    // adapter, monitor, world, host position, target tile just before the last
                    // func_174877_v call. Locals 0 to 4 give 5 slots.
                    mv.visitMaxs(6, 5);
                    mv.visitEnd();
                    // Returning null from visitMethod makes the ClassReader skip the original
                    // method body; the replacement was already handed to cw through
                    // super.visitMethod.
                    return null;
                }
                // Every other method is copied through untouched.
                return super.visitMethod(access, name, desc, signature, exceptions);
            }
        };

        // Running the reader drives the visitor over the whole class, filling cw.
        cr.accept(cv, ASM4);
        // The rewritten class bytes are returned in place of the input.
        return cw.toByteArray();
    }

    /**
     * Transform ItemHandlerAdapter to add a source field and validity checks against it.
     */
    @Transform("appeng.parts.misc.ItemHandlerAdapter")
    public static byte[] itemHandlerAdapterTransform(byte[] basicClass)
    {
        // Same reader and writer set-up as the storage bus transform. Flags 0 again means every
        // frame and max in the methods below is written by hand.
        ClassReader cr = new ClassReader(basicClass);
        ClassWriter cw = new ClassWriter(cr, 0);

        // This visitor adds three members when the class header is visited, and replaces the
        // constructors, injectItems and extractItems in visitMethod.
        ClassVisitor cv = new ClassVisitor(ASM4, cw)
        {
            // visit receives the class header before any member, so the field and methods added
            // here are emitted ahead of the class's original members.
            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces)
            {
                // The header must be forwarded first; the writer needs it before any field or
                // method can be added.
                super.visit(version, access, name, signature, superName, interfaces);
                // Add source field
                super.visitField(ACC_PRIVATE + ACC_FINAL, "source", "Lnet/minecraft/tileentity/TileEntity;",null,null);

                // Add constructor that accepts source
                MethodVisitor mv = super.visitMethod(0, "<init>", "(Lnet/minecraftforge/items/IItemHandler;Lappeng/me/helpers/IGridProxyable;Lnet/minecraft/tileentity/TileEntity;)V", null, null);
                // The new constructor has access 0, which makes it package-private, so the call
                // from PartStorageBus in the same package can reach it. It invokes Object.<init>
                // directly and then sets every field itself, because visitMethod drops the class's
                // original constructor bodies.
                mv.visitCode();
                Label l0 = new Label();
                mv.visitLabel(l0);
                mv.visitLineNumber(64, l0);
                mv.visitVarInsn(ALOAD, 0);
                mv.visitMethodInsn(INVOKESPECIAL, "java/lang/Object", "<init>", "()V", false);
                Label l1 = new Label();
                mv.visitLabel(l1);
                mv.visitLineNumber(53, l1);
                // listeners starts as a fresh HashMap for each adapter.
                mv.visitVarInsn(ALOAD, 0);
                mv.visitTypeInsn(NEW, "java/util/HashMap");
                mv.visitInsn(DUP);
                mv.visitMethodInsn(INVOKESPECIAL, "java/util/HashMap", "<init>", "()V", false);
                mv.visitFieldInsn(PUTFIELD, "appeng/parts/misc/ItemHandlerAdapter", "listeners", "Ljava/util/Map;");
                Label l2 = new Label();
                mv.visitLabel(l2);
                mv.visitLineNumber(65, l2);
                // Slot 1, the item handler argument, goes into itemHandler.
                mv.visitVarInsn(ALOAD, 0);
                mv.visitVarInsn(ALOAD, 1);
                mv.visitFieldInsn(PUTFIELD, "appeng/parts/misc/ItemHandlerAdapter", "itemHandler", "Lnet/minecraftforge/items/IItemHandler;");
                Label l3 = new Label();
                mv.visitLabel(l3);
                mv.visitLineNumber(66, l3);
                // Slot 2, the grid proxyable, goes into proxyable; updateProxy later reads it
                // back.
                mv.visitVarInsn(ALOAD, 0);
                mv.visitVarInsn(ALOAD, 2);
                mv.visitFieldInsn(PUTFIELD, "appeng/parts/misc/ItemHandlerAdapter", "proxyable", "Lappeng/me/helpers/IGridProxyable;");
                Label l4 = new Label();
                mv.visitLabel(l4);
                mv.visitLineNumber(67, l4);
                // The InventoryCache is built from the itemHandler field just stored, so this step
                // has to stay after that assignment.
                mv.visitVarInsn(ALOAD, 0);
                mv.visitTypeInsn(NEW, "appeng/parts/misc/ItemHandlerAdapter$InventoryCache");
                mv.visitInsn(DUP);
                mv.visitVarInsn(ALOAD, 0);
                mv.visitFieldInsn(GETFIELD, "appeng/parts/misc/ItemHandlerAdapter", "itemHandler", "Lnet/minecraftforge/items/IItemHandler;");
                mv.visitMethodInsn(INVOKESPECIAL, "appeng/parts/misc/ItemHandlerAdapter$InventoryCache", "<init>", "(Lnet/minecraftforge/items/IItemHandler;)V", false);
                mv.visitFieldInsn(PUTFIELD, "appeng/parts/misc/ItemHandlerAdapter", "cache", "Lappeng/parts/misc/ItemHandlerAdapter$InventoryCache;");


                Label l5 = new Label();
                mv.visitLabel(l5);
                mv.visitLineNumber(68, l5);
                // Slot 3 goes into the final source field. This constructor is the only place that
                // stores to it, and the two-argument constructor routes through here with null.
                mv.visitVarInsn(ALOAD, 0);
                mv.visitVarInsn(ALOAD, 3);
                mv.visitFieldInsn(PUTFIELD, "appeng/parts/misc/ItemHandlerAdapter", "source", "Lnet/minecraft/tileentity/TileEntity;");
                Label l6 = new Label();
                mv.visitLabel(l6);
                mv.visitLineNumber(69, l6);
                // The method ends with RETURN directly after the field stores; nothing else runs
                // in construction.
                mv.visitInsn(RETURN);
                Label l7 = new Label();
                mv.visitLabel(l7);
                mv.visitLocalVariable("this", "Lappeng/parts/misc/ItemHandlerAdapter;", null, l0, l7, 0);
                mv.visitLocalVariable("itemHandler", "Lnet/minecraftforge/items/IItemHandler;", null, l0, l7, 1);
                mv.visitLocalVariable("proxy", "Lappeng/me/helpers/IGridProxyable;", null, l0, l7, 2);
                mv.visitLocalVariable("source", "Lnet/minecraft/tileentity/TileEntity;", null, l0, l7, 3);
                // Max stack is 4: this, the new InventoryCache, its duplicate, and the itemHandler
                // value loaded for its constructor. Locals are this plus three arguments.
                mv.visitMaxs(4, 4);
                mv.visitEnd();

                // Add isInvalid, which checks whether the source tile entity was replaced
                mv = super.visitMethod(ACC_PRIVATE, "isInvalid", "()Z", null, null);
                // isInvalid reports true only when source is non-null and the tile entity found at
                // source's position differs from source. For example, an adapter built through the
                // two-argument constructor has a null source, so this returns false and the checks
                // in injectItems and extractItems never fire for it.
                mv.visitCode();
                l0 = new Label();
                mv.visitLabel(l0);
                mv.visitLineNumber(236, l0);
                // A null source jumps straight to l1 and returns false.
                mv.visitVarInsn(ALOAD, 0);
                mv.visitFieldInsn(GETFIELD, "appeng/parts/misc/ItemHandlerAdapter", "source", "Lnet/minecraft/tileentity/TileEntity;");
                l1 = new Label();
                mv.visitJumpInsn(IFNULL, l1);
                // The World from func_145831_w on source is asked, through func_175625_s, for the
                // tile entity at the BlockPos that func_174877_v gives for source.
                mv.visitVarInsn(ALOAD, 0);
                mv.visitFieldInsn(GETFIELD, "appeng/parts/misc/ItemHandlerAdapter", "source", "Lnet/minecraft/tileentity/TileEntity;");
                mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/tileentity/TileEntity", "func_145831_w", "()Lnet/minecraft/world/World;", false);
                mv.visitVarInsn(ALOAD, 0);
                mv.visitFieldInsn(GETFIELD, "appeng/parts/misc/ItemHandlerAdapter", "source", "Lnet/minecraft/tileentity/TileEntity;");
                mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/tileentity/TileEntity", "func_174877_v", "()Lnet/minecraft/util/math/BlockPos;", false);
                mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/world/World", "func_175625_s", "(Lnet/minecraft/util/math/BlockPos;)Lnet/minecraft/tileentity/TileEntity;", false);
                // IF_ACMPEQ compares references, so an equal but different object still counts as
                // invalid. Only the identical instance returns false.
                mv.visitVarInsn(ALOAD, 0);
                mv.visitFieldInsn(GETFIELD, "appeng/parts/misc/ItemHandlerAdapter", "source", "Lnet/minecraft/tileentity/TileEntity;");
                mv.visitJumpInsn(IF_ACMPEQ, l1);
                l3 = new Label();
                mv.visitLabel(l3);
                mv.visitLineNumber(237, l3);
                // Reached only when source is non-null and the lookup returned some other object,
                // or null.
                mv.visitInsn(ICONST_1);
                mv.visitInsn(IRETURN);
                mv.visitLabel(l1);
                mv.visitLineNumber(239, l1);
                // Both paths reaching l1 have only this in the locals and an empty stack, so
                // F_SAME fits.
                mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                mv.visitInsn(ICONST_0);
                mv.visitInsn(IRETURN);
                l2 = new Label();
                mv.visitLabel(l2);
                mv.visitLocalVariable("this", "Lappeng/parts/misc/ItemHandlerAdapter;", null, l0, l2, 0);
                // Max stack 2: the World with a BlockPos, or the looked-up tile with source,
                // during the comparison.
                mv.visitMaxs(2, 1);
                mv.visitEnd();

                // Add updateProxy, which notifies the storage bus that its neighbour changed
                mv = super.visitMethod(ACC_PRIVATE, "updateProxy", "()V", null, null);
                // updateProxy casts proxyable to PartStorageBus and stores it in slot 1. An
                // adapter built with any other IGridProxyable would throw ClassCastException here;
                // getInventoryWrapper always passes the bus.
                mv.visitCode();
                l0 = new Label();
                mv.visitLabel(l0);
                mv.visitLineNumber(243, l0);
                mv.visitVarInsn(ALOAD, 0);
                mv.visitFieldInsn(GETFIELD, "appeng/parts/misc/ItemHandlerAdapter", "proxyable", "Lappeng/me/helpers/IGridProxyable;");
                mv.visitTypeInsn(CHECKCAST, "appeng/parts/misc/PartStorageBus");
                mv.visitVarInsn(ASTORE, 1);
                l1 = new Label();
                mv.visitLabel(l1);
                mv.visitLineNumber(244, l1);
                // Arguments to onNeighborChanged: the World from source, then a BlockPos derived
                // below, then source's own position.
                mv.visitVarInsn(ALOAD, 1);
                mv.visitVarInsn(ALOAD, 0);
                mv.visitFieldInsn(GETFIELD, "appeng/parts/misc/ItemHandlerAdapter", "source", "Lnet/minecraft/tileentity/TileEntity;");
                mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/tileentity/TileEntity", "func_145831_w", "()Lnet/minecraft/world/World;", false);
                mv.visitVarInsn(ALOAD, 0);
                mv.visitFieldInsn(GETFIELD, "appeng/parts/misc/ItemHandlerAdapter", "source", "Lnet/minecraft/tileentity/TileEntity;");
                mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/tileentity/TileEntity", "func_174877_v", "()Lnet/minecraft/util/math/BlockPos;", false);
                // The second argument is source's position passed through func_177967_a with the
                // bus's facing and -1.
                mv.visitVarInsn(ALOAD, 1);
                mv.visitMethodInsn(INVOKEVIRTUAL, "appeng/parts/misc/PartStorageBus", "getSide", "()Lappeng/api/util/AEPartLocation;", false);
                mv.visitMethodInsn(INVOKEVIRTUAL, "appeng/api/util/AEPartLocation", "getFacing", "()Lnet/minecraft/util/EnumFacing;", false);
                mv.visitInsn(ICONST_M1);
                mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/util/math/BlockPos", "func_177967_a", "(Lnet/minecraft/util/EnumFacing;I)Lnet/minecraft/util/math/BlockPos;", false);
                // Source's position, loaded again, becomes the third argument.
                mv.visitVarInsn(ALOAD, 0);
                mv.visitFieldInsn(GETFIELD, "appeng/parts/misc/ItemHandlerAdapter", "source", "Lnet/minecraft/tileentity/TileEntity;");
                l3 = new Label();
                mv.visitLabel(l3);
                mv.visitLineNumber(245, l3);
                mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/tileentity/TileEntity", "func_174877_v", "()Lnet/minecraft/util/math/BlockPos;", false);
                l4 = new Label();
                mv.visitLabel(l4);
                mv.visitLineNumber(244, l4);
                // The call goes to onNeighborChanged on the bus, with the World filling its
                // IBlockAccess parameter; nothing is returned to the caller.
                mv.visitMethodInsn(INVOKEVIRTUAL, "appeng/parts/misc/PartStorageBus", "onNeighborChanged", "(Lnet/minecraft/world/IBlockAccess;Lnet/minecraft/util/math/BlockPos;Lnet/minecraft/util/math/BlockPos;)V", false);
                l5 = new Label();
                mv.visitLabel(l5);
                mv.visitLineNumber(246, l5);
                mv.visitInsn(RETURN);
                l6 = new Label();
                mv.visitLabel(l6);
                mv.visitLocalVariable("this", "Lappeng/parts/misc/ItemHandlerAdapter;", null, l0, l6, 0);
                mv.visitLocalVariable("proxy", "Lappeng/parts/misc/PartStorageBus;", null, l1, l6, 1);
                // Max stack 5 is reached as bus, world, source position, facing and -1 are all on
                // the stack before func_177967_a.
                mv.visitMaxs(5, 2);
                mv.visitEnd();
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions)
            {
                // Any method named <init> is replaced, whatever its descriptor, with a
                // two-argument constructor that delegates with a null source. Returning null skips
                // the original constructor body.
                if (name.equals("<init>"))
                {
                    // This constructor also has access 0, so its visibility is package-level
                    // whatever the original constructor had.
                    MethodVisitor mv = super.visitMethod(0, "<init>", "(Lnet/minecraftforge/items/IItemHandler;Lappeng/me/helpers/IGridProxyable;)V", null, null);
                    mv.visitCode();
                    Label l0 = new Label();
                    mv.visitLabel(l0);
                    mv.visitLineNumber(61, l0);
                    // this, the handler, the proxyable and a null source are pushed so the
                    // three-argument constructor does all field set-up. That keeps initialisation
                    // in a single place.
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitVarInsn(ALOAD, 1);
                    mv.visitVarInsn(ALOAD, 2);
                    mv.visitInsn(ACONST_NULL);
                    mv.visitMethodInsn(INVOKESPECIAL, "appeng/parts/misc/ItemHandlerAdapter", "<init>", "(Lnet/minecraftforge/items/IItemHandler;Lappeng/me/helpers/IGridProxyable;Lnet/minecraft/tileentity/TileEntity;)V", false);
                    Label l1 = new Label();
                    mv.visitLabel(l1);
                    mv.visitLineNumber(62, l1);
                    mv.visitInsn(RETURN);
                    Label l2 = new Label();
                    mv.visitLabel(l2);
                    mv.visitLocalVariable("this", "Lappeng/parts/misc/ItemHandlerAdapter;", null, l0, l2, 0);
                    mv.visitLocalVariable("itemHandler", "Lnet/minecraftforge/items/IItemHandler;", null, l0, l2, 1);
                    mv.visitLocalVariable("proxy", "Lappeng/me/helpers/IGridProxyable;", null, l0, l2, 2);
                    // Max stack 4 covers this, two arguments and the null; locals are this plus
                    // two arguments.
                    mv.visitMaxs(4, 3);
                    mv.visitEnd();
                    return null;
                }
                else if (name.equals("injectItems") && desc.equals("(Lappeng/api/storage/data/IAEItemStack;Lappeng/api/config/Actionable;Lappeng/api/networking/security/IActionSource;)Lappeng/api/storage/data/IAEItemStack;")) {
                    // Both name and full descriptor must match before injectItems is replaced, so
                    // a differently typed overload would pass through unchanged. The replacement
                    // is public.
                    MethodVisitor mv = super.visitMethod(ACC_PUBLIC, "injectItems", "(Lappeng/api/storage/data/IAEItemStack;Lappeng/api/config/Actionable;Lappeng/api/networking/security/IActionSource;)Lappeng/api/storage/data/IAEItemStack;", null, null);
                    mv.visitCode();
                    Label l0 = new Label();
                    Label l1 = new Label();
                    Label l2 = new Label();
                    // The try range l0 to l1 covers only the tick alert near the end, so a
                    // GridAccessException from the alert is caught while the insert loop itself is
                    // unguarded.
                    mv.visitTryCatchBlock(l0, l1, l2, "appeng/me/GridAccessException");
                    Label l3 = new Label();
                    mv.visitLabel(l3);
                    mv.visitLineNumber(73, l3);
                    // When isInvalid reports true, updateProxy notifies the bus and the original
                    // request (slot 1) is returned as the uninserted amount, without touching the
                    // handler.
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitMethodInsn(INVOKESPECIAL, "appeng/parts/misc/ItemHandlerAdapter", "isInvalid", "()Z", false);
                    Label l4 = new Label();
                    mv.visitJumpInsn(IFEQ, l4);
                    Label l5 = new Label();
                    mv.visitLabel(l5);
                    mv.visitLineNumber(74, l5);
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitMethodInsn(INVOKESPECIAL, "appeng/parts/misc/ItemHandlerAdapter", "updateProxy", "()V", false);
                    Label l6 = new Label();
                    mv.visitLabel(l6);
                    mv.visitLineNumber(75, l6);
                    mv.visitVarInsn(ALOAD, 1);
                    mv.visitInsn(ARETURN);
                    // The valid path begins at l4 with only the arguments live, hence F_SAME.
                    mv.visitLabel(l4);
                    mv.visitLineNumber(77, l4);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    // orgInput and remaining start as the same reference. The comparison after the
                    // loop depends on this to detect that no slot produced a new stack.
                    mv.visitVarInsn(ALOAD, 1);
                    mv.visitMethodInsn(INVOKEINTERFACE, "appeng/api/storage/data/IAEItemStack", "createItemStack", "()Lnet/minecraft/item/ItemStack;", true);
                    mv.visitVarInsn(ASTORE, 4);
                    Label l7 = new Label();
                    mv.visitLabel(l7);
                    mv.visitLineNumber(78, l7);
                    mv.visitVarInsn(ALOAD, 4);
                    mv.visitVarInsn(ASTORE, 5);
                    Label l8 = new Label();
                    mv.visitLabel(l8);
                    mv.visitLineNumber(80, l8);
                    // The slot count is read once, before the loop, and kept in slot 6.
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitFieldInsn(GETFIELD, "appeng/parts/misc/ItemHandlerAdapter", "itemHandler", "Lnet/minecraftforge/items/IItemHandler;");
                    mv.visitMethodInsn(INVOKEINTERFACE, "net/minecraftforge/items/IItemHandler", "getSlots", "()I", true);
                    mv.visitVarInsn(ISTORE, 6);
                    Label l9 = new Label();
                    mv.visitLabel(l9);
                    mv.visitLineNumber(81, l9);
                    // simulate is 1 only when type is the SIMULATE constant by reference; MODULATE
                    // or any other value gives 0.
                    mv.visitVarInsn(ALOAD, 2);
                    mv.visitFieldInsn(GETSTATIC, "appeng/api/config/Actionable", "SIMULATE", "Lappeng/api/config/Actionable;");
                    Label l10 = new Label();
                    mv.visitJumpInsn(IF_ACMPNE, l10);
                    mv.visitInsn(ICONST_1);
                    Label l11 = new Label();
                    mv.visitJumpInsn(GOTO, l11);
                    mv.visitLabel(l10);
                    // At l10 the frame appends orgInput, remaining and slotCount. The F_SAME1 at
                    // l11 then carries the 0 or 1 on the stack into the store.
                    mv.visitFrame(Opcodes.F_APPEND, 3, new Object[]{"net/minecraft/item/ItemStack", "net/minecraft/item/ItemStack", Opcodes.INTEGER}, 0, null);
                    mv.visitInsn(ICONST_0);
                    mv.visitLabel(l11);
                    mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {Opcodes.INTEGER});
                    mv.visitVarInsn(ISTORE, 7);
                    Label l12 = new Label();
                    mv.visitLabel(l12);
                    mv.visitLineNumber(85, l12);
                    // The loop counter i starts at 0 in slot 8.
                    mv.visitInsn(ICONST_0);
                    mv.visitVarInsn(ISTORE, 8);
                    Label l13 = new Label();
                    mv.visitLabel(l13);
                    // The loop head frame appends simulate and i. Slot 8 must stay an int here
                    // even though the catch handler later reuses it.
                    mv.visitFrame(Opcodes.F_APPEND,2, new Object[] {Opcodes.INTEGER, Opcodes.INTEGER}, 0, null);
                    // The loop stops when i reaches slotCount or when func_190926_b on remaining
                    // returns true. For example, with three slots and a remainder that turns empty
                    // after slot 1, slot 2 is never offered anything.
                    mv.visitVarInsn(ILOAD, 8);
                    mv.visitVarInsn(ILOAD, 6);
                    Label l14 = new Label();
                    mv.visitJumpInsn(IF_ICMPGE, l14);
                    mv.visitVarInsn(ALOAD, 5);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_190926_b", "()Z", false);
                    mv.visitJumpInsn(IFNE, l14);
                    Label l15 = new Label();
                    mv.visitLabel(l15);
                    mv.visitLineNumber(86, l15);
                    // Each insertItem result replaces remaining, so each slot is offered only what
                    // earlier slots left over, with the same simulate flag.
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitFieldInsn(GETFIELD, "appeng/parts/misc/ItemHandlerAdapter", "itemHandler", "Lnet/minecraftforge/items/IItemHandler;");
                    mv.visitVarInsn(ILOAD, 8);
                    mv.visitVarInsn(ALOAD, 5);
                    mv.visitVarInsn(ILOAD, 7);
                    mv.visitMethodInsn(INVOKEINTERFACE, "net/minecraftforge/items/IItemHandler", "insertItem", "(ILnet/minecraft/item/ItemStack;Z)Lnet/minecraft/item/ItemStack;", true);
                    mv.visitVarInsn(ASTORE, 5);
                    Label l16 = new Label();
                    mv.visitLabel(l16);
                    mv.visitLineNumber(85, l16);
                    // i advances by one and control returns to the loop head at l13.
                    mv.visitIincInsn(8, 1);
                    mv.visitJumpInsn(GOTO, l13);
                    mv.visitLabel(l14);
                    mv.visitLineNumber(90, l14);
                    // F_CHOP removes i from the frame once the loop exits, which frees slot 8 for
                    // the exception below.
                    mv.visitFrame(Opcodes.F_CHOP,1, null, 0, null);
                    // The check is a reference comparison. If remaining is still orgInput, the
                    // original iox is returned as is and no grid alert is sent.
                    mv.visitVarInsn(ALOAD, 5);
                    mv.visitVarInsn(ALOAD, 4);
                    Label l17 = new Label();
                    mv.visitJumpInsn(IF_ACMPNE, l17);
                    Label l18 = new Label();
                    mv.visitLabel(l18);
                    mv.visitLineNumber(92, l18);
                    mv.visitVarInsn(ALOAD, 1);
                    mv.visitInsn(ARETURN);
                    mv.visitLabel(l17);
                    mv.visitLineNumber(95, l17);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    // The tick manager is alerted only for MODULATE; a simulated insert goes
                    // straight to the return at l19.
                    mv.visitVarInsn(ALOAD, 2);
                    mv.visitFieldInsn(GETSTATIC, "appeng/api/config/Actionable", "MODULATE", "Lappeng/api/config/Actionable;");
                    Label l19 = new Label();
                    mv.visitJumpInsn(IF_ACMPNE, l19);
                    mv.visitLabel(l0);
                    mv.visitLineNumber(97, l0);
                    // The proxy is fetched twice, once for getTick and once for getNode, and
                    // alertDevice is called with the node. Its boolean result is discarded by POP.
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitFieldInsn(GETFIELD, "appeng/parts/misc/ItemHandlerAdapter", "proxyable", "Lappeng/me/helpers/IGridProxyable;");
                    mv.visitMethodInsn(INVOKEINTERFACE, "appeng/me/helpers/IGridProxyable", "getProxy", "()Lappeng/me/helpers/AENetworkProxy;", true);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "appeng/me/helpers/AENetworkProxy", "getTick", "()Lappeng/api/networking/ticking/ITickManager;", false);
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitFieldInsn(GETFIELD, "appeng/parts/misc/ItemHandlerAdapter", "proxyable", "Lappeng/me/helpers/IGridProxyable;");
                    mv.visitMethodInsn(INVOKEINTERFACE, "appeng/me/helpers/IGridProxyable", "getProxy", "()Lappeng/me/helpers/AENetworkProxy;", true);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "appeng/me/helpers/AENetworkProxy", "getNode", "()Lappeng/api/networking/IGridNode;", false);
                    mv.visitMethodInsn(INVOKEINTERFACE, "appeng/api/networking/ticking/ITickManager", "alertDevice", "(Lappeng/api/networking/IGridNode;)Z", true);
                    mv.visitInsn(POP);
                    mv.visitLabel(l1);
                    mv.visitLineNumber(100, l1);
                    mv.visitJumpInsn(GOTO, l19);
                    // A GridAccessException from the alert lands here, is stored in slot 8 and
                    // dropped, and execution falls through to the normal return.
                    mv.visitLabel(l2);
                    mv.visitLineNumber(98, l2);
                    mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"appeng/me/GridAccessException"});
                    mv.visitVarInsn(ASTORE, 8);
                    mv.visitLabel(l19);
                    mv.visitLineNumber(103, l19);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    // Whatever remains after the loop is converted with AEItemStack.fromItemStack
                    // and returned as the uninserted part.
                    mv.visitVarInsn(ALOAD, 5);
                    mv.visitMethodInsn(INVOKESTATIC, "appeng/util/item/AEItemStack", "fromItemStack", "(Lnet/minecraft/item/ItemStack;)Lappeng/util/item/AEItemStack;", false);
                    mv.visitInsn(ARETURN);
                    Label l21 = new Label();
                    mv.visitLabel(l21);
                    mv.visitLocalVariable("i", "I", null, l13, l14, 8);
                    mv.visitLocalVariable("this", "Lappeng/parts/misc/ItemHandlerAdapter;", null, l3, l21, 0);
                    mv.visitLocalVariable("iox", "Lappeng/api/storage/data/IAEItemStack;", null, l3, l21, 1);
                    mv.visitLocalVariable("type", "Lappeng/api/config/Actionable;", null, l3, l21, 2);
                    mv.visitLocalVariable("src", "Lappeng/api/networking/security/IActionSource;", null, l3, l21, 3);
                    mv.visitLocalVariable("orgInput", "Lnet/minecraft/item/ItemStack;", null, l7, l21, 4);
                    mv.visitLocalVariable("remaining", "Lnet/minecraft/item/ItemStack;", null, l8, l21, 5);
                    mv.visitLocalVariable("slotCount", "I", null, l9, l21, 6);
                    mv.visitLocalVariable("simulate", "Z", null, l12, l21, 7);
                    // Max stack 4 is reached in the insertItem call: handler, i, remaining,
                    // simulate. Locals cover slots 0 to 8, i.e. 9.
                    mv.visitMaxs(4, 9);
                    mv.visitEnd();
                    return null;
                }
                else if (name.equals("extractItems") && desc.equals("(Lappeng/api/storage/data/IAEItemStack;Lappeng/api/config/Actionable;Lappeng/api/networking/security/IActionSource;)Lappeng/api/storage/data/IAEItemStack;"))
                {
                    // Same matching rule as injectItems: exact name and descriptor, public
                    // replacement.
                    MethodVisitor mv = super.visitMethod(ACC_PUBLIC, "extractItems", "(Lappeng/api/storage/data/IAEItemStack;Lappeng/api/config/Actionable;Lappeng/api/networking/security/IActionSource;)Lappeng/api/storage/data/IAEItemStack;", null, null);
                    mv.visitCode();
                    Label l0 = new Label();
                    Label l1 = new Label();
                    Label l2 = new Label();
                    // As in injectItems, the exception range covers only the closing tick alert.
                    mv.visitTryCatchBlock(l0, l1, l2, "appeng/me/GridAccessException");
                    Label l3 = new Label();
                    mv.visitLabel(l3);
                    mv.visitLineNumber(108, l3);
                    // An invalid source triggers updateProxy and a null result, so the handler is
                    // not read or changed.
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitMethodInsn(INVOKESPECIAL, "appeng/parts/misc/ItemHandlerAdapter", "isInvalid", "()Z", false);
                    Label l4 = new Label();
                    mv.visitJumpInsn(IFEQ, l4);
                    Label l5 = new Label();
                    mv.visitLabel(l5);
                    mv.visitLineNumber(109, l5);
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitMethodInsn(INVOKESPECIAL, "appeng/parts/misc/ItemHandlerAdapter", "updateProxy", "()V", false);
                    Label l6 = new Label();
                    mv.visitLabel(l6);
                    mv.visitLineNumber(110, l6);
                    mv.visitInsn(ACONST_NULL);
                    mv.visitInsn(ARETURN);
                    mv.visitLabel(l4);
                    mv.visitLineNumber(113, l4);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    // The request becomes an ItemStack in slot 4, and its func_190916_E count is
                    // the total still wanted, kept in remainingSize (slot 5).
                    mv.visitVarInsn(ALOAD, 1);
                    mv.visitMethodInsn(INVOKEINTERFACE, "appeng/api/storage/data/IAEItemStack", "createItemStack", "()Lnet/minecraft/item/ItemStack;", true);
                    mv.visitVarInsn(ASTORE, 4);
                    Label l7 = new Label();
                    mv.visitLabel(l7);
                    mv.visitLineNumber(114, l7);
                    mv.visitVarInsn(ALOAD, 4);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_190916_E", "()I", false);
                    mv.visitVarInsn(ISTORE, 5);
                    Label l8 = new Label();
                    mv.visitLabel(l8);
                    mv.visitLineNumber(117, l8);
                    // gathered starts as the static field_190927_a. Later func_190926_b checks on
                    // it decide whether the first extracted stack is taken or counts are added.
                    mv.visitFieldInsn(GETSTATIC, "net/minecraft/item/ItemStack", "field_190927_a", "Lnet/minecraft/item/ItemStack;");
                    mv.visitVarInsn(ASTORE, 6);
                    Label l9 = new Label();
                    mv.visitLabel(l9);
                    mv.visitLineNumber(119, l9);
                    // Same simulate flag as in injectItems: 1 only for the SIMULATE constant.
                    mv.visitVarInsn(ALOAD, 2);
                    mv.visitFieldInsn(GETSTATIC, "appeng/api/config/Actionable", "SIMULATE", "Lappeng/api/config/Actionable;");
                    Label l10 = new Label();
                    mv.visitJumpInsn(IF_ACMPNE, l10);
                    mv.visitInsn(ICONST_1);
                    Label l11 = new Label();
                    mv.visitJumpInsn(GOTO, l11);
                    mv.visitLabel(l10);
                    // The frame at l10 appends requestedItemStack, remainingSize and gathered, in
                    // slot order 4, 5, 6.
                    mv.visitFrame(Opcodes.F_APPEND, 3, new Object[]{"net/minecraft/item/ItemStack", Opcodes.INTEGER, "net/minecraft/item/ItemStack"}, 0, null);
                    mv.visitInsn(ICONST_0);
                    mv.visitLabel(l11);
                    mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {Opcodes.INTEGER});
                    mv.visitVarInsn(ISTORE, 7);
                    Label l12 = new Label();
                    mv.visitLabel(l12);
                    mv.visitLineNumber(121, l12);
                    mv.visitInsn(ICONST_0);
                    mv.visitVarInsn(ISTORE, 8);
                    Label l13 = new Label();
                    mv.visitLabel(l13);
                    mv.visitFrame(Opcodes.F_APPEND,2,new Object[] {Opcodes.INTEGER, Opcodes.INTEGER}, 0, null);
                    // getSlots is called again on every pass of the outer loop, unlike
                    // injectItems, which reads the count once.
                    mv.visitVarInsn(ILOAD, 8);
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitFieldInsn(GETFIELD, "appeng/parts/misc/ItemHandlerAdapter", "itemHandler", "Lnet/minecraftforge/items/IItemHandler;");
                    mv.visitMethodInsn(INVOKEINTERFACE, "net/minecraftforge/items/IItemHandler", "getSlots", "()I", true);
                    Label l14 = new Label();
                    mv.visitJumpInsn(IF_ICMPGE, l14);
                    Label l15 = new Label();
                    mv.visitLabel(l15);
                    mv.visitLineNumber(122, l15);
                    // Each slot's current stack is read into slot 9 before any extraction.
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitFieldInsn(GETFIELD, "appeng/parts/misc/ItemHandlerAdapter", "itemHandler", "Lnet/minecraftforge/items/IItemHandler;");
                    mv.visitVarInsn(ILOAD, 8);
                    mv.visitMethodInsn(INVOKEINTERFACE, "net/minecraftforge/items/IItemHandler", "getStackInSlot", "(I)Lnet/minecraft/item/ItemStack;", true);
                    mv.visitVarInsn(ASTORE, 9);
                    Label l16 = new Label();
                    mv.visitLabel(l16);
                    mv.visitLineNumber(124, l16);
                    // Slots whose stack fails isSameItem against the requested stack jump to l19,
                    // which only advances i.
                    mv.visitMethodInsn(INVOKESTATIC, "appeng/util/Platform", "itemComparisons", "()Lappeng/util/helpers/ItemComparisonHelper;", false);
                    mv.visitVarInsn(ALOAD,9);
                    mv.visitVarInsn(ALOAD, 4);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "appeng/util/helpers/ItemComparisonHelper", "isSameItem", "(Lnet/minecraft/item/ItemStack;Lnet/minecraft/item/ItemStack;)Z", false);
                    Label l17 = new Label();
                    mv.visitJumpInsn(IFNE, l17);
                    Label l18 = new Label();
                    mv.visitLabel(l18);
                    mv.visitLineNumber(125, l18);
                    Label l19 = new Label();
                    mv.visitJumpInsn(GOTO, l19);
                    mv.visitLabel(l17);
                    mv.visitLineNumber(129, l17);
                    // From here on slot 9 holds the slot's stack, so the frame appends it.
                    mv.visitFrame(Opcodes.F_APPEND, 1, new Object[] {"net/minecraft/item/ItemStack"}, 0, null);
                    // remainingCurrentSlot is the smaller of the outstanding total and the slot's
                    // count. For example, a request of 50 against a slot holding 32 gives 32.
                    mv.visitVarInsn(ALOAD, 9);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_190916_E", "()I", false);
                    mv.visitVarInsn(ISTORE, 11);
                    Label l20 = new Label();
                    mv.visitLabel(l20);
                    mv.visitLineNumber(130, l20);
                    mv.visitVarInsn(ILOAD, 5);
                    mv.visitVarInsn(ILOAD, 11);
                    mv.visitMethodInsn(INVOKESTATIC, "java/lang/Math", "min", "(II)I", false);
                    mv.visitVarInsn(ISTORE, 12);
                    Label l21 = new Label();
                    mv.visitLabel(l21);
                    mv.visitLineNumber(137, l21);
                    // The inner loop head frame marks slot 10 as TOP because extracted is not
                    // assigned on the first entry, and adds the two ints in slots 11 and 12.
                    mv.visitFrame(Opcodes.F_APPEND, 3, new Object[] {Opcodes.TOP, Opcodes.INTEGER, Opcodes.INTEGER}, 0, null);
                    // Each round asks the handler for up to remainingCurrentSlot from slot i, with
                    // the simulate flag, and keeps the result in slot 10.
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitFieldInsn(GETFIELD, "appeng/parts/misc/ItemHandlerAdapter", "itemHandler", "Lnet/minecraftforge/items/IItemHandler;");
                    mv.visitVarInsn(ILOAD, 8);
                    mv.visitVarInsn(ILOAD, 12);
                    mv.visitVarInsn(ILOAD, 7);
                    mv.visitMethodInsn(INVOKEINTERFACE, "net/minecraftforge/items/IItemHandler", "extractItem", "(IIZ)Lnet/minecraft/item/ItemStack;", true);
                    mv.visitVarInsn(ASTORE, 10);
                    Label l22 = new Label();
                    mv.visitLabel(l22);
                    mv.visitLineNumber(138, l22);
                    // An extraction for which func_190926_b is true skips straight to the loop
                    // test at l23, which then ends the inner loop.
                    mv.visitVarInsn(ALOAD, 10);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_190926_b", "()Z", false);
                    Label l23 = new Label();
                    mv.visitJumpInsn(IFNE, l23);
                    Label l24 = new Label();
                    mv.visitLabel(l24);
                    mv.visitLineNumber(139, l24);
                    // If the handler returned more than was asked for, a warning is logged and the
                    // count is cut back to remainingCurrentSlot below.
                    mv.visitVarInsn(ALOAD, 10);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_190916_E", "()I", false);
                    mv.visitVarInsn(ILOAD, 12);
                    Label l25 = new Label();
                    mv.visitJumpInsn(IF_ICMPLE, l25);
                    Label l26 = new Label();
                    mv.visitLabel(l26);
                    mv.visitLineNumber(142, l26);
                    // The three format arguments are the handler's class name, the extracted
                    // stack's toString, and the requested amount boxed as an Integer.
                    mv.visitLdcInsn("Mod that provided item handler %s is broken. Returned %s items while only requesting %d.");
                    mv.visitInsn(ICONST_3);
                    mv.visitTypeInsn(ANEWARRAY, "java/lang/Object");
                    mv.visitInsn(DUP);
                    mv.visitInsn(ICONST_0);
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitFieldInsn(GETFIELD, "appeng/parts/misc/ItemHandlerAdapter", "itemHandler", "Lnet/minecraftforge/items/IItemHandler;");
                    Label l27 = new Label();
                    mv.visitLabel(l27);
                    mv.visitLineNumber(144, l27);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Object", "getClass", "()Ljava/lang/Class;", false);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "java/lang/Class", "getName", "()Ljava/lang/String;", false);
                    mv.visitInsn(AASTORE);
                    mv.visitInsn(DUP);
                    mv.visitInsn(ICONST_1);
                    mv.visitVarInsn(ALOAD, 10);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "toString", "()Ljava/lang/String;", false);
                    mv.visitInsn(AASTORE);
                    mv.visitInsn(DUP);
                    mv.visitInsn(ICONST_2);
                    mv.visitVarInsn(ILOAD, 12);
                    mv.visitMethodInsn(INVOKESTATIC, "java/lang/Integer", "valueOf", "(I)Ljava/lang/Integer;", false);
                    mv.visitInsn(AASTORE);
                    Label l28 = new Label();
                    mv.visitLabel(l28);
                    mv.visitLineNumber(142, l28);
                    mv.visitMethodInsn(INVOKESTATIC, "appeng/core/AELog", "warn", "(Ljava/lang/String;[Ljava/lang/Object;)V", false);
                    Label l29 = new Label();
                    mv.visitLabel(l29);
                    mv.visitLineNumber(145, l29);
                    // func_190920_e sets extracted's count to remainingCurrentSlot, so the amount
                    // added to gathered never exceeds what was asked for from this slot.
                    mv.visitVarInsn(ALOAD, 10);
                    mv.visitVarInsn(ILOAD, 12);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_190920_e", "(I)V", false);
                    mv.visitLabel(l25);
                    mv.visitLineNumber(153, l25);
                    mv.visitFrame(Opcodes.F_FULL, 13, new Object[] {"appeng/parts/misc/ItemHandlerAdapter", "appeng/api/storage/data/IAEItemStack", "appeng/api/config/Actionable", "appeng/api/networking/security/IActionSource", "net/minecraft/item/ItemStack", Opcodes.INTEGER, "net/minecraft/item/ItemStack", Opcodes.INTEGER, Opcodes.INTEGER, "net/minecraft/item/ItemStack", "net/minecraft/item/ItemStack", Opcodes.INTEGER, Opcodes.INTEGER}, 0, new Object[] {});
                    // If gathered still tests empty, it takes the stack produced by func_77946_l
                    // on extracted. Otherwise func_190917_f is called on gathered with extracted's
                    // count.
                    mv.visitVarInsn(ALOAD, 6);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_190926_b", "()Z", false);
                    Label l30 = new Label();
                    mv.visitJumpInsn(IFEQ, l30);
                    Label l31 = new Label();
                    mv.visitLabel(l31);
                    mv.visitLineNumber(154, l31);
                    mv.visitVarInsn(ALOAD, 10);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_77946_l", "()Lnet/minecraft/item/ItemStack;", false);
                    mv.visitVarInsn(ASTORE, 6);
                    Label l32 = new Label();
                    mv.visitJumpInsn(GOTO, l32);
                    mv.visitLabel(l30);
                    mv.visitLineNumber(156, l30);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    mv.visitVarInsn(ALOAD, 6);
                    mv.visitVarInsn(ALOAD, 10);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_190916_E", "()I", false);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_190917_f", "(I)V", false);
                    mv.visitLabel(l32);
                    mv.visitLineNumber(158, l32);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    // remainingCurrentSlot drops by what this round returned. For example, 32
                    // wanted and 16 per call gives 16, then 0.
                    mv.visitVarInsn(ILOAD, 12);
                    mv.visitVarInsn(ALOAD, 10);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_190916_E", "()I", false);
                    mv.visitInsn(ISUB);
                    mv.visitVarInsn(ISTORE, 12);
                    mv.visitLabel(l23);
                    mv.visitLineNumber(160, l23);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    // The inner loop repeats while the last extraction was non-empty and some of
                    // this slot's share is still wanted.
                    mv.visitVarInsn(ALOAD, 10);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_190926_b", "()Z", false);
                    Label l33 = new Label();
                    mv.visitJumpInsn(IFNE, l33);
                    mv.visitVarInsn(ILOAD, 12);
                    mv.visitJumpInsn(IFGT, l21);
                    mv.visitLabel(l33);
                    mv.visitLineNumber(162, l33);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    // remainingSize is reduced by stackSizeCurrentSlot minus remainingCurrentSlot.
                    // For example, 50 wanted with a 32-item slot fully drained gives 50 - (32 - 0)
                    // = 18.
                    mv.visitVarInsn(ILOAD, 5);
                    mv.visitVarInsn(ILOAD, 11);
                    mv.visitVarInsn(ILOAD, 12);
                    mv.visitInsn(ISUB);
                    mv.visitInsn(ISUB);
                    mv.visitVarInsn(ISTORE, 5);
                    Label l34 = new Label();
                    mv.visitLabel(l34);
                    mv.visitLineNumber(165, l34);
                    // A positive remainingSize moves on to the next slot; zero or less jumps to
                    // l14 and ends the outer loop.
                    mv.visitVarInsn(ILOAD, 5);
                    mv.visitJumpInsn(IFGT, l19);
                    Label l35 = new Label();
                    mv.visitLabel(l35);
                    mv.visitLineNumber(166, l35);
                    mv.visitJumpInsn(GOTO, l14);
                    mv.visitLabel(l19);
                    mv.visitLineNumber(121, l19);
                    // l19 is reached from the isSameItem skip and from the continue above, with
                    // only slots 0 to 8 live, so the frame is restated in full.
                    mv.visitFrame(Opcodes.F_FULL, 9, new Object[] {"appeng/parts/misc/ItemHandlerAdapter", "appeng/api/storage/data/IAEItemStack", "appeng/api/config/Actionable", "appeng/api/networking/security/IActionSource", "net/minecraft/item/ItemStack", Opcodes.INTEGER, "net/minecraft/item/ItemStack", Opcodes.INTEGER, Opcodes.INTEGER}, 0, new Object[] {});
                    mv.visitIincInsn(8, 1);
                    mv.visitJumpInsn(GOTO, l13);
                    mv.visitLabel(l14);
                    mv.visitLineNumber(170, l14);
                    // After the outer loop, F_CHOP removes i, which leaves slot 8 free for the
                    // caught exception.
                    mv.visitFrame(Opcodes.F_CHOP,1, null, 0, null);
                    // When nothing was gathered, control jumps to l36 and returns null without
                    // alerting the grid.
                    mv.visitVarInsn(ALOAD, 6);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "net/minecraft/item/ItemStack", "func_190926_b", "()Z", false);
                    Label l36 = new Label();
                    mv.visitJumpInsn(IFNE, l36);
                    Label l37 = new Label();
                    mv.visitLabel(l37);
                    mv.visitLineNumber(171, l37);
                    // The tick alert is sent only for MODULATE, and only when something was
                    // gathered.
                    mv.visitVarInsn(ALOAD, 2);
                    mv.visitFieldInsn(GETSTATIC, "appeng/api/config/Actionable", "MODULATE", "Lappeng/api/config/Actionable;");
                    Label l38 = new Label();
                    mv.visitJumpInsn(IF_ACMPNE, l38);
                    mv.visitLabel(l0);
                    mv.visitLineNumber(173, l0);
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitFieldInsn(GETFIELD, "appeng/parts/misc/ItemHandlerAdapter", "proxyable", "Lappeng/me/helpers/IGridProxyable;");
                    mv.visitMethodInsn(INVOKEINTERFACE, "appeng/me/helpers/IGridProxyable", "getProxy", "()Lappeng/me/helpers/AENetworkProxy;", true);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "appeng/me/helpers/AENetworkProxy", "getTick", "()Lappeng/api/networking/ticking/ITickManager;", false);
                    mv.visitVarInsn(ALOAD, 0);
                    mv.visitFieldInsn(GETFIELD, "appeng/parts/misc/ItemHandlerAdapter", "proxyable", "Lappeng/me/helpers/IGridProxyable;");
                    mv.visitMethodInsn(INVOKEINTERFACE, "appeng/me/helpers/IGridProxyable", "getProxy", "()Lappeng/me/helpers/AENetworkProxy;", true);
                    mv.visitMethodInsn(INVOKEVIRTUAL, "appeng/me/helpers/AENetworkProxy", "getNode", "()Lappeng/api/networking/IGridNode;", false);
                    mv.visitMethodInsn(INVOKEINTERFACE, "appeng/api/networking/ticking/ITickManager", "alertDevice", "(Lappeng/api/networking/IGridNode;)Z", true);
                    mv.visitInsn(POP);
                    mv.visitLabel(l1);
                    mv.visitLineNumber(176, l1);
                    mv.visitJumpInsn(GOTO, l38);
                    // A GridAccessException from the alert is stored in slot 8 and ignored; the
                    // gathered items are still returned.
                    mv.visitLabel(l2);
                    mv.visitLineNumber(174, l2);
                    mv.visitFrame(Opcodes.F_SAME1, 0, null, 1, new Object[] {"appeng/me/GridAccessException"});
                    mv.visitVarInsn(ASTORE, 8);
                    mv.visitLabel(l38);
                    mv.visitLineNumber(179, l38);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    // The gathered ItemStack is converted back to an AE stack through
                    // AEItemStack.fromItemStack.
                    mv.visitVarInsn(ALOAD, 6);
                    mv.visitMethodInsn(INVOKESTATIC, "appeng/util/item/AEItemStack", "fromItemStack", "(Lnet/minecraft/item/ItemStack;)Lappeng/util/item/AEItemStack;", false);
                    mv.visitInsn(ARETURN);
                    mv.visitLabel(l36);
                    mv.visitLineNumber(182, l36);
                    mv.visitFrame(Opcodes.F_SAME, 0, null, 0, null);
                    mv.visitInsn(ACONST_NULL);
                    mv.visitInsn(ARETURN);
                    Label l40 = new Label();
                    mv.visitLabel(l40);
                    mv.visitLocalVariable("stackInInventorySlot", "Lnet/minecraft/item/ItemStack;", null, l16, l19, 9);
                    mv.visitLocalVariable("extracted", "Lnet/minecraft/item/ItemStack;", null, l22, l19, 10);
                    mv.visitLocalVariable("stackSizeCurrentSlot", "I", null, l20, l19, 11);
                    mv.visitLocalVariable("remainingCurrentSlot", "I", null, l21, l19, 12);
                    mv.visitLocalVariable("i", "I", null, l13, l14, 8);
                    mv.visitLocalVariable("this", "Lappeng/parts/misc/ItemHandlerAdapter;", null, l3, l40, 0);
                    mv.visitLocalVariable("request", "Lappeng/api/storage/data/IAEItemStack;", null, l3, l40, 1);
                    mv.visitLocalVariable("mode", "Lappeng/api/config/Actionable;", null, l3, l40, 2);
                    mv.visitLocalVariable("src", "Lappeng/api/networking/security/IActionSource;", null, l3, l40, 3);
                    mv.visitLocalVariable("requestedItemStack", "Lnet/minecraft/item/ItemStack;", null, l7, l40, 4);
                    mv.visitLocalVariable("remainingSize", "I", null, l8, l40, 5);
                    mv.visitLocalVariable("gathered", "Lnet/minecraft/item/ItemStack;", null, l9, l40, 6);
                    mv.visitLocalVariable("simulate", "Z", null, l12, l40, 7);
                    // Max stack 5 is reached while filling the warning array: message, array,
                    // array copy, index, value. Locals reach slot 12, so 13.
                    mv.visitMaxs(5, 13);
                    mv.visitEnd();
                    return null;
                }
                // Other methods of ItemHandlerAdapter are copied through unchanged.
                return super.visitMethod(access, name, desc, signature, exceptions);
            }
        };
        // Running the reader drives the visitor over the class, and the rewritten bytes are
        // returned.
        cr.accept(cv, ASM4);
        return cw.toByteArray();
    }


    /**
     * Changes only the access of BlockUpdate's pos field; every method is copied as is.
     */
    @Transform("appeng.util.BlockUpdate")
    public static byte[] blockUpdateTransform(byte[] basicClass){
        // Flags 0 are enough here because no method bytes change, so nothing needs recomputing.
        ClassReader classReader = new ClassReader(basicClass);
        ClassWriter classWriter = new ClassWriter(classReader, 0);
        ClassVisitor visitor = new ClassVisitor(ASM4,classWriter) {

            /**
             * Transforms the `pos` field of `BlockUpdate` to be public,
             * allowing other classes to access the field directly.
             *
             * - Finds the field named `pos`.
             * - Modifies the access flags to `ACC_PUBLIC + ACC_FINAL`.
             *
             * @param access    Access flags of the field.
             * @param name      Name of the field.
             * @param desc      Descriptor of the field type.
             * @param signature Generics signature (null if not generic).
             * @param value     Constant value if field is static and final.
             *
             * @return The `FieldVisitor` to continue processing the field.
             */
            @Override
            public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
                // Matching is by name alone, whatever the field's type. The flags are overwritten
                // rather than combined, so any other flag the field carried is dropped.
                if(name.equals("pos"))
                    access = ACC_PUBLIC + ACC_FINAL;

                return super.visitField(access, name, desc, signature, value);
            }
        };
        // Running the reader drives the visitor over the class, and the writer's output is
        // returned.
        classReader.accept(visitor, ASM4);
        return classWriter.toByteArray();
    }

    /**
     * Transforms the {@code TickHandler} class to make the {@code callQueue} field public.
     * <p>
     * This allows other classes to directly access the callQueue.
     *
     * The transformation modifies the field's access level to {@code ACC_PUBLIC + ACC_FINAL}
     * during the class visit phase.
     *
     * Usage:
     * This transformer is automatically applied when the class {@code appeng.hooks.TickHandler}
     * is loaded by the class loader with the {@code @Transform} annotation.
     */
    @Transform("appeng.hooks.TickHandler")
    public static byte[] tickHandlerTransform(byte[] basicClass){

        // Same reader and writer pairing; with no method changed, no frames need computing.
        ClassReader classReader = new ClassReader(basicClass);
        ClassWriter classWriter = new ClassWriter(classReader, 0);

        ClassVisitor visitor = new ClassVisitor(ASM4,classWriter) {

            /**
             * Transform the `callQueue` field to be public.
             * <p>
             * This method modifies the access flags of the `callQueue` field
             * if the field is found during the class visiting process.
             * </p>
             * @param access    The access flags of the field.
             * @param name      The name of the field being visited.
             * @param desc      The type descriptor of the field.
             * @param signature The generic signature of the field, or null if not generic.
             * @param value     The constant value of the field, or null if not a constant.
             * @return A `FieldVisitor` to visit the field.
             */
            @Override
            public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
                // Matching is by name only, and the new flags replace all existing ones rather
                // than adding to them.
                if (name.equals("callQueue")) {
                    access = ACC_PUBLIC + ACC_FINAL;
                }

                return super.visitField(access, name, desc, signature, value);
            }
        };

        // The class is visited once and the writer's bytes replace the input.
        classReader.accept(visitor, ASM4);
        return classWriter.toByteArray();
    }
}
