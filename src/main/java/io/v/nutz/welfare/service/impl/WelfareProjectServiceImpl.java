/*
 * IoC bean binding the shared ViServiceImpl operations to WelfareProject, built with the
 * container's bean named dao.
 */
package io.v.nutz.welfare.service.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.welfare.model.WelfareProject;
import io.v.nutz.welfare.service.WelfareProjectService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = "refer:dao")
public class WelfareProjectServiceImpl extends ViServiceImpl<WelfareProject> implements WelfareProjectService {

	public WelfareProjectServiceImpl(Dao dao) {
		super(dao);
	}
}
