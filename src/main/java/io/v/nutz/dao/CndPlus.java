package io.v.nutz.dao;

import io.v.nutz.modules.models.PageForm;

import org.nutz.dao.Cnd;

public class CndPlus extends Cnd {

    public static CndPlus create() {
        return new CndPlus();
    }

    /**
     * Orders by the page request's sort.
     */
    public CndPlus and(PageForm pageForm) {
        orderBy(pageForm.getSort(), pageForm.getOrder());
        return this;
    }

    /**
     * Adds the condition only when the value is not empty.
     */
    public CndPlus andExcludeEmpty(String name, String op, Object value) {
        andEX(name, op, value);
        return this;
    }
}
