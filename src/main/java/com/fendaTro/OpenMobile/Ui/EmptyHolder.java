/*
 * Declares an empty package-private class with no members.
 */
package com.fendaTro.OpenMobile.Ui;

class EmptyHolder
{
}
