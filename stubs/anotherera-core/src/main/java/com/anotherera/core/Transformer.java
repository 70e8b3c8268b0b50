/*
 * Small working replacement for the com.anotherera.core library (served by no registry): a class
 * transformer that hands the bytes of each class through every @Transform method, of the classes
 * given to it, whose value names that class, in turn. Every other class passes unchanged.
 */
package com.anotherera.core;

import net.minecraft.launchwrapper.IClassTransformer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Transformer implements IClassTransformer {
    private final Map<String, List<Method>> transforms = new HashMap<>();

    public Transformer(Class<?>... holders) {
        for (Class<?> holder : holders) {
            for (Method method : holder.getDeclaredMethods()) {
                Transform transform = method.getAnnotation(Transform.class);
                if (transform != null) {
                    transforms.computeIfAbsent(transform.value(), k -> new ArrayList<>()).add(method);
                }
            }
        }
    }

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        List<Method> methods = transforms.get(transformedName);
        if (basicClass == null || methods == null) {
            return basicClass;
        }
        byte[] bytes = basicClass;
        for (Method method : methods) {
            try {
                bytes = (byte[]) method.invoke(null, (Object) bytes);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("Transform " + method + " failed on " + transformedName, e);
            }
        }
        return bytes;
    }
}
