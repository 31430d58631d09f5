/*
 * Builds a table indexed by TestType ordinal that gives FULL_TEST 1 and MINI_TEST 2; other
 * constants, and any that are missing, read 0.
 */
package app.autoconnect;

import app.probe.TestType;

// Enum switch table for TestType
class TestTypeSwitchMap {
    static final int[] $SwitchMap$app$probe$TestType = new int[TestType.values().length];

    static {
        try {
            $SwitchMap$app$probe$TestType[TestType.FULL_TEST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$app$probe$TestType[TestType.MINI_TEST.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
