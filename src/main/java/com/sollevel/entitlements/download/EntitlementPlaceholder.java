/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.sollevel.entitlements.download;

class EntitlementPlaceholder
{
}
