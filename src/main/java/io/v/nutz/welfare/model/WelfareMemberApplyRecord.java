/*
 * Row of welfare_member_apply_record: one user's application for welfare membership, its state and
 * the school audit that decided it.
 */
package io.v.nutz.welfare.model;

import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

@Data
@Accessors(chain = true)
@Table("welfare_member_apply_record")
public class WelfareMemberApplyRecord {

    @Name
    @Prev(els = @EL("uuid()"))
    private String id;

    private String userId;

    private Date applyTime;

    /**
     * The tests expect 1000 for a new application, 1100 after a passing school audit and 1050
     * after a failing one.
     */
    private Integer stateId;

    /**
     * Id of the Audit row written by the school audit.
     */
    private String schoolAuditId;
}
