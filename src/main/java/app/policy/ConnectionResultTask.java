/*
 * Wraps a connection-result event and its result code in a Runnable, so the handler's
 * handleConnectionResult call can run later or on another thread.
 */
package app.policy;

import com.sollevel.events.OMConnectionResultEvent;

class ConnectionResultTask implements Runnable {

   final OMConnectionResultEvent event;
   final int resultCode;
   final ConnectionResultHandler handler;

   ConnectionResultTask(ConnectionResultHandler handler, OMConnectionResultEvent event,  int  resultCode) {
        this.handler = handler;
        this.event = event;
        this.resultCode = resultCode;
     }

      @Override
      public void run() {
         handler.handleConnectionResult(event, resultCode);
      }

}
