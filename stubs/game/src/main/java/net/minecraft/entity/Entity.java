/* Stand-in for Minecraft's Entity. */
package net.minecraft.entity;

public class Entity {
    public double field_70165_t;
    public double field_70161_v;
    public boolean field_98038_p;
    public int field_70176_ah;
    public int field_70164_aj;
    public boolean field_70128_L;
    public boolean dropItemsWhenDead = true;

    /** setDropItemsWhenDead */
    public void func_184174_b(boolean drop) {
        dropItemsWhenDead = drop;
    }

    /** setDead */
    public void func_70106_y() {
        field_70128_L = true;
    }
}
