/* Stand-in for AE2's AEPartLocation: the six sides of a part host and its inside. */
package appeng.api.util;

import net.minecraft.util.EnumFacing;

public enum AEPartLocation {
    DOWN, UP, NORTH, SOUTH, WEST, EAST, INTERNAL;

    public static final AEPartLocation[] SIDE_LOCATIONS = {DOWN, UP, NORTH, SOUTH, WEST, EAST};

    public EnumFacing getFacing() {
        return this == INTERNAL ? null : EnumFacing.values()[ordinal()];
    }
}
