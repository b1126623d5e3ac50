/*
 * Row of sys_user linking a login name to its unit; Vi.getUnit finds the signed-in user by
 * loginname and follows unitid to SysUnit.
 */
package io.v.nutz.sys.models;

import lombok.Data;
import lombok.experimental.Accessors;

import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

@Data
@Accessors(chain = true)
@Table("sys_user")
public class SysUser {

    @Name
    @Prev(els = @EL("uuid()"))
    private String id;

    private String loginname;

    private String unitid;
}
