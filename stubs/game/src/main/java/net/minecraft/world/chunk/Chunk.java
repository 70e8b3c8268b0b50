/* Stand-in for Minecraft's Chunk: the entities linked into one 16x16 column. */
package net.minecraft.world.chunk;

import net.minecraft.entity.Entity;

import java.util.ArrayList;
import java.util.List;

public class Chunk {
    public final int field_76635_g;
    public final int field_76647_h;
    public final List<Entity> entities = new ArrayList<>();

    public Chunk(int x, int z) {
        field_76635_g = x;
        field_76647_h = z;
    }

    /** addEntity: links the entity and records its chunk coordinates */
    public void func_76612_a(Entity entity) {
        entity.field_70176_ah = field_76635_g;
        entity.field_70164_aj = field_76647_h;
        entities.add(entity);
    }

    /** removeEntity */
    public void func_76622_b(Entity entity) {
        entities.remove(entity);
    }
}
