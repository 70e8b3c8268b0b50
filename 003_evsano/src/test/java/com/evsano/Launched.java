package com.evsano;

import net.minecraft.launchwrapper.Launch;
import net.minecraft.launchwrapper.LaunchClassLoader;

/**
 * Runs a scenario as the game would: the coremod's plugin registers its transformer with the
 * launcher's class loader, which then defines the scenario and every game class it touches.
 */
final class Launched {
    static void run(Class<? extends Runnable> scenario) throws Exception {
        LaunchClassLoader loader = Launch.create(EvsanoLoadingPlugin.class.getName(), Launched.class.getClassLoader(), null);
        ((Runnable) loader.loadClass(scenario.getName()).getDeclaredConstructor().newInstance()).run();
    }

    static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
