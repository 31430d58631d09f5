package com.sollevel.cnc;

/**
 * <b>CncMarker</b> is an empty marker interface
 */
interface CncMarker
{
}
