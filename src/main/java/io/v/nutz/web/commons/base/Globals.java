package io.v.nutz.web.commons.base;

import org.nutz.lang.util.NutMap;

public class Globals {

    /**
     * The sys_config table, configKey to configValue, loaded by the launcher when it starts.
     */
    public static NutMap MyConfig = new NutMap();
}
