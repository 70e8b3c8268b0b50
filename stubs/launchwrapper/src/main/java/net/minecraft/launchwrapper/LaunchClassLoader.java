/*
 * Stand-in for the launcher's class loader: it defines the game's classes itself, from the bytes
 * its parent finds, after handing them through every registered transformer, so that they are
 * linked and verified as rewritten. Classes under an excluded prefix come from the parent.
 */
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LaunchClassLoader extends ClassLoader {
    private final List<IClassTransformer> transformers = new ArrayList<>();
    private final List<String> exclusions = new ArrayList<>(Arrays.asList("java.", "javax.", "sun.",
            "jdk.", "net.minecraft.launchwrapper.", "net.minecraftforge.fml.relauncher.",
            "org.objectweb.asm.", "com.anotherera.", "com.google.", "org.junit.", "junit.", "org.hamcrest."));
    private final File dumpDir;

    /** dumpDir, when not null, receives each transformed class file under its internal name. */
    public LaunchClassLoader(ClassLoader parent, File dumpDir) {
        super(parent);
        this.dumpDir = dumpDir;
    }

    public void registerTransformer(String transformerClassName) {
        try {
            // The launcher's loader loads transformers through itself and logs a failed
            // registration, but this stub creates them from the parent loader and throws
            // IllegalStateException instead.
            transformers.add((IClassTransformer) Class.forName(transformerClassName, true, getParent()).newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot register transformer " + transformerClassName, e);
        }
    }

    public void addClassLoaderExclusion(String prefix) {
        exclusions.add(prefix);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : exclusions) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = readClass(name);
                if (bytes == null) {
                    return super.loadClass(name, resolve);
                }
                for (IClassTransformer transformer : transformers) {
                    // This stub passes the same string as both name arguments, whereas the
                    // launcher passes the untransformed name and the name remapped by its renaming
                    // transformer.
                    bytes = transformer.transform(name, name, bytes);
                }
                dump(name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    private byte[] readClass(String name) throws ClassNotFoundException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int len; (len = in.read(buffer)) > -1; ) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    private void dump(String name, byte[] bytes) throws ClassNotFoundException {
        if (dumpDir == null) {
            return;
        }
        File file = new File(dumpDir, name.replace('.', '/') + ".class");
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }
}
