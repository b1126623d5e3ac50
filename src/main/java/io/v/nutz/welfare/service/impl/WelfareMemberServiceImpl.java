/*
 * IoC bean binding the shared ViServiceImpl operations to User rows for membership, built with the
 * container's bean named dao.
 */
package io.v.nutz.welfare.service.impl;

import io.v.nutz.modules.models.User;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.welfare.service.WelfareMemberService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = "refer:dao")
public class WelfareMemberServiceImpl extends ViServiceImpl<User> implements WelfareMemberService {

	public WelfareMemberServiceImpl(Dao dao) {
		super(dao);
	}
}
