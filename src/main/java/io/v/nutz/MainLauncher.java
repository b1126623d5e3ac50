/*
 * The IoC container creates this bean, injects both fields and then calls init; main only starts
 * Nutz Boot, which builds that container and so sets off init.
 */
package io.v.nutz;

import io.v.nutz.util.ViResource;
import io.v.nutz.web.commons.base.Globals;

import org.nutz.boot.NbApp;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.ioc.Ioc;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Files;
import org.nutz.lang.Strings;

/**
 * Starts the program: hands the IoC container to ViResource, applies the schema and loads the
 * sys_config table into Globals.MyConfig.
 */
@IocBean(create = "init")
public class MainLauncher {

    @Inject("refer:$ioc")
    private Ioc ioc;

    @Inject
    private Dao dao;

    public void init() {
        ViResource.ioc = ioc;
        // Statements are cut at every semicolon and each non-blank piece runs on its own, so the
        // blank tail after the last semicolon is skipped.
        for (String statement : Files.read("schema.sql").split(";")) {
            if (!Strings.isBlank(statement)) {
                dao.execute(Sqls.create(statement));
            }
        }
        // A null condition reads every sys_config row; if a key appears twice, the later row's
        // value wins in the map.
        for (Record config : dao.query("sys_config", null)) {
            Globals.MyConfig.put(config.getString("configKey"), config.getString("configValue"));
        }
    }

    public static void main(String[] args) {
        new NbApp().setArgs(args).run();
    }
}
