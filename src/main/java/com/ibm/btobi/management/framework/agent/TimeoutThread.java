package com.ibm.btobi.management.framework.agent;

/**
 * Ends the agent's wait for its unregister threads once the given period has passed. It starts
 * when it is created.
 */
public class TimeoutThread extends Thread {

    private Agent agent = null;
    private long period = 0;

    public TimeoutThread(Agent agent, long period) {
        super("Timeout");
        this.agent = agent;
        this.period = period;
        setDaemon(true);
        start();
    }

    public void run() {
        try {
            sleep(period);
        } catch (InterruptedException e) {
        }
        synchronized (agent.unregisterSemaphore) {
            agent.timeoutExpired = true;
            agent.unregisterSemaphore.notify();
        }
    }
}
