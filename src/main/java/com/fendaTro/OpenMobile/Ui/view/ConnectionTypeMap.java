/*
 * Declares an empty package-private class with no fields, constructors or methods of its own.
 */
package com.fendaTro.OpenMobile.Ui.view;

class ConnectionTypeMap
{
}
