/*
 * Row of the audit table: a generated string key and whether the audit passed.
 */
package io.v.nutz.modules.models;

import lombok.Data;
import lombok.experimental.Accessors;

import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

@Data
@Accessors(chain = true)
@Table("audit")
public class Audit {

    /**
     * Nutz evaluates uuid() before the insert, so the id can be read from the object once the
     * insert returns.
     */
    @Name
    @Prev(els = @EL("uuid()"))
    private String id;

    private Boolean auditPass;
}
