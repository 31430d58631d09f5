/*
 * An empty package-private class; it has no fields, methods or behavior.
 */
package com.fendaTro.OpenMobile.clienttracker;

class PackageMarker {
}
