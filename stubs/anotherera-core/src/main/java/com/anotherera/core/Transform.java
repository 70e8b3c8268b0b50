/*
 * Small working replacement for the com.anotherera.core library (served by no registry): marks a
 * static byte[] (byte[]) method that rewrites the class named by value().
 */
package com.anotherera.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Transform {
    String value();
}
