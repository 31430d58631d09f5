package app.policy;

import com.sollevel.events.OMConnectionResultEvent;

/**
 * Receives a connection result that a ConnectionResultTask passes on.
 */
interface ConnectionResultHandler {
   void handleConnectionResult(OMConnectionResultEvent event, int resultCode);
}
