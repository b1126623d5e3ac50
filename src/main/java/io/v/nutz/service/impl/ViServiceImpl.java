/*
 * Generic base that every typed service here extends: Nutz EntityService takes the entity class
 * from the type argument for fetch and delete by id. Each raw-Sql method installs a result
 * callback, runs the Sql through the dao and reads the result back from the same Sql object, so
 * the Sql passed in is modified. update by chain, count by condition and dao() are inherited from
 * EntityService.
 */
package io.v.nutz.service.impl;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.ViService;

import java.util.List;

import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.Daos;
import org.nutz.lang.util.NutMap;
import org.nutz.service.EntityService;
import org.nutz.trans.Atom;
import org.nutz.trans.Trans;

public class ViServiceImpl<T> extends EntityService<T> implements ViService<T> {

    public ViServiceImpl(Dao dao) {
        super(dao);
    }

    public T fetch(String id) {
        return dao().fetch(getEntityClass(), id);
    }

    /**
     * The map callback keeps only the first result row as a NutMap.
     */
    public NutMap fetch(Sql sql) {
        dao().execute(sql.setCallback(Sqls.callback.map()));
        return sql.getObject(NutMap.class);
    }

    public T insert(T obj) {
        return dao().insert(obj);
    }

    public int update(Object obj) {
        return dao().update(obj);
    }

    public int count(Sql sql) {
        // The integer callback keeps the first column of the first row, which getInt then returns.
        dao().execute(sql.setCallback(Sqls.callback.integer()));
        return sql.getInt();
    }

    public int delete(String id) {
        return dao().delete(getEntityClass(), id);
    }

    public List<NutMap> listMap(Sql sql) {
        // The maps callback turns every result row into a NutMap, keeping the order of the rows.
        dao().execute(sql.setCallback(Sqls.callback.maps()));
        return sql.getList(NutMap.class);
    }

    public <E> List<E> listEntity(Sql sql, Class<E> classOfE) {
        // The entity has to be attached so that the entities callback can map columns onto
        // classOfE fields.
        sql.setCallback(Sqls.callback.entities()).setEntity(dao().getEntity(classOfE));
        dao().execute(sql);
        return sql.getList(classOfE);
    }

    public Pagination list(PageForm pageForm, Sql sql) {
        // The count runs before the pager is attached, so it covers every match; for example, 23
        // rows with page 3 of size 10 give totalCount 23 and a list of the last 3 rows.
        long totalCount = Daos.queryCount(dao(), sql);
        sql.setPager(dao().createPager(pageForm.getPageNumber(), pageForm.getPageSize()));
        return new Pagination(pageForm.getPageNumber(), pageForm.getPageSize(), totalCount, listMap(sql));
    }

    public void transactional(Atom atom) {
        // The atom runs in one transaction, which is rolled back if the atom throws.
        Trans.exec(atom);
    }
}
