package com.cytaren.proguard;

/**
 * Marks a class whose names must survive obfuscation: classes reached by reflection, from
 * JavaScript or from native code, and the data classes that gson fills by field name.
 */
public interface NonObfuscateable {
}
