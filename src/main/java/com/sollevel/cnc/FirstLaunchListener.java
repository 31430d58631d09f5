package com.sollevel.cnc;

import app.core.events.AppLaunchEvent;
import app.event.EventListener;

import com.sollevel.jsonlog.logging.CncTransaction;

class FirstLaunchListener extends EventListener<AppLaunchEvent>
{
    final CncMediator mediator;

    FirstLaunchListener(CncMediator mediator, Class cls)
    {
        super(cls);
        this.mediator = mediator;
    }

    @Override
    public void onEvent(AppLaunchEvent event)
    {
        // once the first launch is done the mediator may send its hello request
        CncTransaction.i("SMC.CncMediator", "First Launch Completed. canSayHello = true");
        // Set the flag before calling startHelloRequest, so it is already true when the hello
        // request is started.
        mediator.canSayHello = true;
        mediator.startHelloRequest("");
    }
}
