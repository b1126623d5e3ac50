/*
 * Row of welfare_list putting one user on one project, with a welfare unit for filtering and
 * whether the user has received the gift.
 */
package io.v.nutz.welfare.model;

import lombok.Data;
import lombok.experimental.Accessors;

import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

@Data
@Accessors(chain = true)
@Table("welfare_list")
public class WelfareList {

    @Name
    @Prev(els = @EL("uuid()"))
    private String id;

    private String projectId;

    private String userId;

    private String welfareUnitId;

    /**
     * joinWelfareList stores false here, and the list tests expect doWholeReceive to set it to
     * true.
     */
    private Boolean isReceive;
}
