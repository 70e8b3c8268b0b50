/*
 * Stand-in for the launcher's class transformer interface: the launcher hands every class it
 * loads through each registered transformer.
 */
package net.minecraft.launchwrapper;

public interface IClassTransformer {
    byte[] transform(String name, String transformedName, byte[] basicClass);
}
