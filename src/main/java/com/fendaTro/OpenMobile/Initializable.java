/*
 * Contract for objects that expose a single no-argument initialize step.
 */
package com.fendaTro.OpenMobile;

public interface Initializable {
    void initialize();
}
