package com.ibm.btobi.management.framework.agent;

import java.io.File;

/**
 * Gives the one Configuration of the process, read from
 * <root.path>/config/btobi_sysmgmt.properties (system property root.path, which the Agent sets).
 */
public class ConfigurationFactory {

    private static Configuration cfg = null;

    public static synchronized Configuration getCfg() {
        if (cfg == null)
            cfg = new Configuration(new File(System.getProperty("root.path", "."),
                    "config" + File.separator + "btobi_sysmgmt.properties"));
        return cfg;
    }
}
