/*
 * Chooses the column that identifies a user's welfare unit, either welfareUnitId or unionid, based
 * on the WelfareUnitMode configuration value. It also lists the welfare_unit rows for that mode,
 * ordered by unit code.
 */
package io.v.nutz.welfare.mode;

import io.v.nutz.sys.services.SysUnitService;
import io.v.nutz.util.ViResource;
import io.v.nutz.web.commons.base.Globals;
import io.v.nutz.welfare.model.view.WelfareUnit;

import java.util.List;

import org.nutz.dao.Sqls;

/**
 * @ClassName WelfareUnitMode
 * @Description 福利单位模式
 */
public enum WelfareUnitMode {
    UNIT("welfareUnitId"),
    UNION("unionid");

    private String field;

    public static WelfareUnitMode getMode() {
        // Read from configuration on every call and converted to a constant by
        // io.v.nutz.lang.Enum.instance, so a configuration change takes effect without a restart.
        return io.v.nutz.lang.Enum.instance(WelfareUnitMode.class, Globals.MyConfig.getString("WelfareUnitMode"));
    }

    public static List<WelfareUnit> getWelfareUnits() {
        SysUnitService service = ViResource.ioc.getByType(SysUnitService.class);
        // The current mode is bound as the @mode parameter to filter the welfareUnitMode column.
        return service.listEntity(Sqls.create("SELECT * from welfare_unit WHERE welfareUnitMode = @mode ORDER BY welfareUnitCode")
                .setParam("mode", getMode()), WelfareUnit.class);
    }

    public String getField() {
        return field;
    }

    WelfareUnitMode(String field) {
        this.field = field;
    }
}
