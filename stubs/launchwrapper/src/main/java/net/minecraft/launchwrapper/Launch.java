/*
 * Stand-in for the game's launcher: makes the coremod's loading plugin, registers the
 * transformers it names, then loads and initialises each named class through a LaunchClassLoader
 * (which links and verifies it), writes the transformed class files to a folder and prints each
 * class's fields and methods with their access.
 *
 * Usage: Launch <plugin class> <class>...   (class files go to target/transformed-classes)
 */
package net.minecraft.launchwrapper;

import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class Launch {
    public static void main(String[] args) throws Exception {
        File out = new File("target/transformed-classes");
        LaunchClassLoader loader = create(args[0], Launch.class.getClassLoader(), out);
        for (int i = 1; i < args.length; i++) {
            Class<?> c = Class.forName(args[i], true, loader);
            System.out.println(Modifier.toString(c.getModifiers()) + " " + c.getName());
            for (Field f : c.getDeclaredFields()) {
                System.out.println("  " + Modifier.toString(f.getModifiers()) + " " + f.getType().getName() + " " + f.getName());
            }
            for (Constructor<?> m : c.getDeclaredConstructors()) {
                System.out.println("  " + m.toGenericString());
            }
            for (Method m : c.getDeclaredMethods()) {
                System.out.println("  " + m.toGenericString());
            }
        }
        System.out.println("Transformed class files: " + out.getAbsolutePath());
    }

    /** Makes the plugin with the parent loader and registers every transformer it names. */
    public static LaunchClassLoader create(String pluginClassName, ClassLoader parent, File dumpDir) throws ReflectiveOperationException {
        IFMLLoadingPlugin plugin = (IFMLLoadingPlugin) Class.forName(pluginClassName, true, parent).newInstance();
        LaunchClassLoader loader = new LaunchClassLoader(parent, dumpDir);
        loader.addClassLoaderExclusion(pluginClassName);
        for (String transformer : plugin.getASMTransformerClass()) {
            loader.addClassLoaderExclusion(transformer);
            loader.registerTransformer(transformer);
        }
        return loader;
    }
}
