/*
 * Entity over the user table that maps only the welfare columns; Lombok supplies the chained
 * setters.
 */
package io.v.nutz.modules.models;

import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

@Data
@Accessors(chain = true)
@Table("user")
public class User {

    @Name
    @Prev(els = @EL("uuid()"))
    private String id;

    private String welfareUnitId;

    /**
     * The membership tests read 1 for a member and 0 for anyone else.
     */
    private Integer welfareMember;

    /**
     * The membership tests expect this to be null again after a user is kicked.
     */
    private Date welfareMemberJoinTime;
}
