package com.fendaTro.OpenMobile;

/**
 * Empty place holder class
 */
class EmptyPlaceholder {
}
