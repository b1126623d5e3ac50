package io.v.nutz.util;

import org.nutz.ioc.Ioc;

public class ViResource {

    /**
     * The program's IoC container, handed over by the launcher when it starts.
     */
    public static Ioc ioc;
}
