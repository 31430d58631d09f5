/*
 * Declares an empty package-private class with no fields or methods.
 */
package app.themis;

class ThemisReservedA {
}
