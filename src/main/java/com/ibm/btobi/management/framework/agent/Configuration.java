package com.ibm.btobi.management.framework.agent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of an agent, read from its properties file btobi_sysmgmt.properties:
 * autoRefreshInterval (seconds, 0 for off), jmxHost and jmxPort (the address of the agent's
 * JMX connector), defaultDomain (the default domain of its MBean server) and
 * configurationPath (the directory, ending with a separator, of btobi_sysmgmt_config.xml).
 * Settings missing from the file take their defaults.
 */
public class Configuration {

    private int autoRefreshInterval = 0;
    private String jmxHost = null;
    private int jmxPort = 19001;
    private String defaultDomain = null;
    private String configurationPath = null;
    private String configStatus = null;

    /**
     * Reads the properties file; when it cannot be read the defaults are used, and a
     * number that cannot be read keeps its own default; getConfigStatus() gives the error.
     *
     * @param   file  the properties file; its directory is the default configuration path.
     */
    public Configuration(File file) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (Exception e) {
            configStatus = e.toString();
        }
        try {
            autoRefreshInterval = Integer.parseInt(properties.getProperty("autoRefreshInterval", "0").trim());
        } catch (NumberFormatException e) {
            configStatus = e.toString();
        }
        try {
            jmxPort = Integer.parseInt(properties.getProperty("jmxPort", "19001").trim());
        } catch (NumberFormatException e) {
            configStatus = e.toString();
        }
        jmxHost = properties.getProperty("jmxHost", "localhost").trim();
        defaultDomain = properties.getProperty("defaultDomain", "BtoBI" + jmxPort).trim();
        configurationPath = properties.getProperty("configurationPath",
                file.getAbsoluteFile().getParent() + File.separator).trim();
    }

    public synchronized int getAutoRefreshInterval() {
        return autoRefreshInterval;
    }

    public synchronized void setAutoRefreshInterval(int interval) {
        autoRefreshInterval = interval;
    }

    /**
     * @return  null when the properties file was read, else the text of the (last) error.
     */
    public String getConfigStatus() {
        return configStatus;
    }

    public String getConfigurationPath() {
        return configurationPath;
    }

    public String getDefaultDomain() {
        return defaultDomain;
    }

    public String getJmxHost() {
        return jmxHost;
    }

    public int getJmxPort() {
        return jmxPort;
    }
}
