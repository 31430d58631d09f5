/*
 * An empty package-private class with no members or behaviour.
 */
package com.sollevel.auth.prp;

class PrpReservedMarker {
}
