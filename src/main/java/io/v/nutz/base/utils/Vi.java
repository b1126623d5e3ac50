package io.v.nutz.base.utils;

import io.v.nutz.sys.models.SysUnit;
import io.v.nutz.sys.models.SysUser;
import io.v.nutz.util.ViResource;

import org.apache.shiro.SecurityUtils;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.entity.Record;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean
public class Vi {

    @Inject
    private Dao dao;

    /**
     * The icon of the sys_menu row whose href is the path.
     */
    public String getIconByPath(String path) {
        Record menu = dao.fetch("sys_menu", Cnd.where("href", "=", path));
        return menu == null ? null : menu.getString("icon");
    }

    /**
     * The unit of the signed-in user: the sys_user row of the login name, then its sys_unit.
     */
    public static SysUnit getUnit() {
        Dao dao = ViResource.ioc.get(Dao.class, "dao");
        SysUser user = dao.fetch(SysUser.class, Cnd.where("loginname", "=", SecurityUtils.getSubject().getPrincipal()));
        return dao.fetch(SysUnit.class, user.getUnitid());
    }
}
