/*
 * Empty package-private class with no members; nothing in it runs.
 */
package com.sollevel.auth.flt2.states;

class Placeholder
{
}
