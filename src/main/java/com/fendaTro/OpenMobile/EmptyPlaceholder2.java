/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.fendaTro.OpenMobile;

class EmptyPlaceholder2 {}
