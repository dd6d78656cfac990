package com.ibm.btobi.management.framework.agent;

/**
 * Calls the agent's refresh() once every auto-refresh interval of the configuration until
 * stopThread() is called. It starts when it is created.
 */
public class AutoRefreshThread extends Thread {

    private Agent agent = null;
    private volatile boolean stopRequested = false;

    public AutoRefreshThread(Agent agent) {
        super("AutoRefresh");
        this.agent = agent;
        setDaemon(true);
        start();
    }

    public void run() {
        while (!stopRequested) {
            try {
                sleep(Agent.cfg.getAutoRefreshInterval() * 1000L);
            } catch (InterruptedException e) {
            }
            if (!stopRequested)
                agent.refresh();
        }
    }

    public void stopThread() {
        stopRequested = true;
        interrupt();
    }
}
