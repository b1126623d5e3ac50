/*
 * IoC bean that puts users on a project's list inside one transaction; the txREAD_COMMITTED
 * interceptor supplies a READ_COMMITTED transaction around the whole loop.
 */
package io.v.nutz.welfare.service.impl;

import io.v.nutz.modules.models.User;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.welfare.model.WelfareList;
import io.v.nutz.welfare.service.WelfareListService;

import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean(args = "refer:dao")
public class WelfareListServiceImpl extends ViServiceImpl<WelfareList> implements WelfareListService {

	public WelfareListServiceImpl(Dao dao) {
		super(dao);
	}

	@Override
	@Aop("txREAD_COMMITTED")
	public void joinWelfareList(String projectId, List<String> userIds) {
		// Users are read with one IN query, so an id passed twice yields that user once and an id
		// with no user is skipped.
		for (User user : dao().query(User.class, Cnd.where("id", "in", userIds))) {
			// A user already listed for the project counts 1 and gets no new row, so repeating a
			// join adds nothing.
			if (count(Cnd.where("projectId", "=", projectId).and("userId", "=", user.getId())) == 0) {
				insert(new WelfareList()
						.setProjectId(projectId)
						.setUserId(user.getId())
						.setWelfareUnitId(user.getWelfareUnitId())
						.setIsReceive(false));
			}
		}
	}
}
