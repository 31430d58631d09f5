/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.sollevel.auth.fhis2;

class AuthBase {
}
