package com.ibm.btobi.management.framework.agent;

/**
 * The management interface of the Agent service: its status and configuration, the refresh of
 * the MBeans it holds, and the start and stop of the service.
 */
public interface AgentMBean {

    /**
     * @return  the interval of the automatic refresh in seconds, 0 when it is off.
     */
    public int getAutorefreshInterval();

    /**
     * @return  null when the configuration was read, else the text of the error.
     */
    public String getConfigStatus();

    /**
     * @return  the status of the agent (3 while stopping, 4 when stopped).
     */
    public int getStatus();

    /**
     * Invokes the refresh operation of every other MBean of the agent that has one.
     */
    public void refresh();

    /**
     * Sets the interval of the automatic refresh in seconds; 0 turns it off.
     */
    public void setAutorefreshInterval(int interval);

    public void start();

    /**
     * Unregisters the agent's MBeans and ends the agent's process.
     */
    public void stop();

    /**
     * Ends the agent's process at once.
     */
    public void stopImmediately();
}
