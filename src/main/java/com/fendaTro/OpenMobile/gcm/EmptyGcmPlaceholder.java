package com.fendaTro.OpenMobile.gcm;

/**
 * Placeholder - does nothing.
 * 
 * 
 */
class EmptyGcmPlaceholder{}
