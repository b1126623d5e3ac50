package io.v.nutz.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;

import java.util.List;

import org.nutz.dao.Chain;
import org.nutz.dao.Condition;
import org.nutz.dao.Dao;
import org.nutz.dao.sql.Sql;
import org.nutz.lang.util.NutMap;
import org.nutz.trans.Atom;

public interface ViService<T> {

    T fetch(String id);

    /**
     * The first row of the Sql, or null.
     */
    NutMap fetch(Sql sql);

    T insert(T obj);

    int update(Chain chain, Condition cnd);

    int update(Object obj);

    int count(Condition cnd);

    int count(Sql sql);

    int delete(String id);

    List<NutMap> listMap(Sql sql);

    <E> List<E> listEntity(Sql sql, Class<E> classOfE);

    /**
     * The total count of the Sql and its requested page.
     */
    Pagination list(PageForm pageForm, Sql sql);

    Dao dao();

    void transactional(Atom atom);
}
