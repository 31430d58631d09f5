package com.sollevel.auth.fhis2;

/**
 * Hands the retrieved HTML to the activity for processing.
 */
class ProbePageRunnable implements Runnable {
    final BaseAuthActivity owner;
    final String html;

    ProbePageRunnable(BaseAuthActivity owner, String html) {
        this.owner = owner;
        this.html = html;
    }

    @Override
    public void run() {
        // processPage locks pageStates, so concurrent runs are serialized.
        owner.processPage(html);
    }
}
