package com.sollevel.cnc;

/**
 * <b>CncSequencerContract</b> is implemented by the sequencer.
 */
interface CncSequencerContract
{
}
