/*
 * Row of welfare_unit, read as a view: a unit's code and name, and whether it is of kind UNIT or
 * UNION.
 */
package io.v.nutz.welfare.model.view;

import lombok.Data;
import lombok.experimental.Accessors;

import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

@Data
@Accessors(chain = true)
@Table("welfare_unit")
public class WelfareUnit {

    @Name
    @Prev(els = @EL("uuid()"))
    private String id;

    private String welfareUnitCode;

    private String welfareUnitName;

    /**
     * Holds UNIT or UNION; the membership test expects WelfareUnitMode.getWelfareUnits to list
     * only rows of the configured kind.
     */
    private String welfareUnitMode;
}
