/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.fendaTro.OpenMobile.Ui.view;

class PlaceholderView {
}
