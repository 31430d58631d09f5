package com.sollevel.statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {

    static class NamePayload extends Payload {
        final String name;

        NamePayload(String name) {
            this.name = name;
        }
    }

    static class StartEvt extends StateMachineEvent {
        StartEvt(Payload payload) {
            super("StartEvt");
            this.payload = payload;
        }
    }

    static class FinishEvt extends StateMachineEvent {
        FinishEvt() {
            super("FinishEvt");
        }
    }

    static class ResetEvt extends StateMachineEvent {
        ResetEvt() {
            super("ResetEvt");
        }
    }

    static class VetoedEvt extends StateMachineEvent {
        VetoedEvt() {
            super("VetoedEvt");
        }
    }

    static class ForeignEvt extends StateMachineEvent {
        ForeignEvt() {
            super("ForeignEvt");
        }
    }

    static class TestState extends BaseState {
        final List<String> log;

        TestState(String name, StateMachine machine, List<String> log) {
            super(name, machine);
            this.log = log;
        }

        @Override
        public void onEnter() {
            log.add("enter " + name);
        }

        @Override
        public void onExit() {
            log.add("exit " + name);
        }
    }

    static class TestMachine extends StateMachine {
        // Set from createStates, which the StateMachine constructor calls before this class's
        // field initialisers would run, so the fields have none.
        List<String> log;
        List<String> seen;
        TestState idle;
        TestState working;
        TestState done;

        TestMachine(Context context) {
            super(context, "TestMachine", "OM.TestMachine");
        }

        @Override
        protected void createStates() {
            log = new ArrayList<String>();
            seen = new ArrayList<String>();
            idle = new TestState("Idle", this, log);
            working = new TestState("Working", this, log);
            done = new TestState("Done", this, log);
        }

        @Override
        protected void initializeTransitionTable() {
            addTransition(StartEvt.class, idle, working);
            addTransition(VetoedEvt.class, idle, working);
            addTransition(FinishEvt.class, working, done);
            addTransition(ResetEvt.class, new AnyState(this), idle);
        }

        @Override
        public BaseState getInitialState() {
            return idle;
        }

        @Override
        public BaseState getFinalState() {
            return done;
        }

        @Override
        public String getOwnerName() {
            return "Test";
        }

        @Override
        protected boolean onEvent(StateMachineEvent evt) {
            seen.add(evt.getName());
            return !(evt instanceof VetoedEvt);
        }

        void settle() {
            shadowOf(getLooper()).idle();
        }
    }

    @Test
    public void postedEventsMoveTheMachineAlongItsTransitionsToTheFinalState() throws Exception {
        TestMachine machine = new TestMachine(RuntimeEnvironment.getApplication());
        machine.start();
        assertEquals("[enter Idle]", machine.log.toString());

        // No transition from Idle: the machine stays, and only events it does not know reach onEvent.
        machine.postEvent(new FinishEvt());
        machine.postEvent(new ForeignEvt());
        // onEvent refuses the transition.
        machine.postEvent(new VetoedEvt());
        machine.settle();
        assertSame(machine.idle, machine.getCurrentState());
        assertEquals("[ForeignEvt, VetoedEvt]", machine.seen.toString());

        NamePayload payload = new NamePayload("job");
        machine.postEvent(new StartEvt(payload));
        machine.settle();
        assertSame(machine.working, machine.getCurrentState());
        assertTrue(machine.working.isActive());
        assertFalse(machine.idle.isActive());
        assertSame(payload, machine.working.getPayload());

        // A transition from AnyState applies in every state.
        machine.postEvent(new ResetEvt());
        machine.settle();
        assertSame(machine.idle, machine.getCurrentState());

        // Reaching the final state shuts the machine down and its thread ends.
        machine.postEvent(new StartEvt(null));
        machine.postEvent(new FinishEvt());
        machine.join(5000);
        assertFalse(machine.isAlive());
        assertSame(machine.done, machine.getCurrentState());
        assertEquals("[enter Idle, exit Idle, enter Working, exit Working, enter Idle, exit Idle,"
                + " enter Working, exit Working, enter Done, exit Done]", machine.log.toString());
        assertFalse(machine.postEvent(new ResetEvt()));
    }
}
