/*
 * Stands in for the docking framework net.eleritec.docking, which no registry serves.
 * Only the members the program calls are here, and the ones ConfigurationManager needs.
 */
package net.eleritec.docking.config;

import java.util.Properties;

/**
 * A docking layout: which dockable (by id) sits in which named port and region.
 * It is kept as properties; see {@link ConfigurationManager} for the keys.
 */
public class DockingConfiguration {

    private Properties properties;

    DockingConfiguration(Properties properties) {
        this.properties = properties;
    }

    Properties getProperties() {
        return properties;
    }
}
