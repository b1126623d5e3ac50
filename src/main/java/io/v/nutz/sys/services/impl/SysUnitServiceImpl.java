/*
 * IoC bean binding the shared ViServiceImpl operations to SysUnit, built with the container's bean
 * named dao.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.SysUnit;
import io.v.nutz.sys.services.SysUnitService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = "refer:dao")
public class SysUnitServiceImpl extends ViServiceImpl<SysUnit> implements SysUnitService {

	public SysUnitServiceImpl(Dao dao) {
		super(dao);
	}
}
