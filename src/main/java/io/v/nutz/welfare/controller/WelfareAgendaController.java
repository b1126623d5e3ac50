/*
 * Builds the welfare administrator's to-do list for the dashboard, one map per entry with icon,
 * label, pending count and target URL. getAgenda checks roles first, then runs two count queries
 * through WelfareMemberService: one on member applications and one on welfare-mode member change
 * records. It appends one entry per query, in that fixed order.
 */
package io.v.nutz.welfare.controller;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.member.constant.MemberChangeRecordMode;
import io.v.nutz.util.ShiroUtil;
import io.v.nutz.welfare.constant.WelfareMemberApplyState;
import io.v.nutz.welfare.service.WelfareMemberService;

import java.util.ArrayList;
import java.util.List;

import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.nutz.dao.Sqls;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@At("/platform/welfare/agenda")
@Ok("json:full")
@IocBean
@RequiresAuthentication
public class WelfareAgendaController {
	@Inject
	private WelfareMemberService service;
	@Inject
	private Vi vi;

	@At
	@ViReturn
	public Object getAgenda() {
		List<NutMap> list = new ArrayList<>();
		// Users with neither role get an empty list rather than an error, so the dashboard simply
		// shows nothing.
		if(!ShiroUtil.hasAnyRoles("flwyh01,sysadmin")) {
			return list;
		}
		// Counts only applications in the SCHOOL_UNION state; SCHOOL_UNION_FAIL and NORMAL_MEMBER
		// records are not counted.
		int welfareMemberAuditNumber = service.count(Sqls.create(
				"SELECT count(1) from welfare_member_apply_record " +
						"WHERE stateId = @state").setParam("state", WelfareMemberApplyState.SCHOOL_UNION)
		);
		// The icon is looked up by the same path that is used as the url, so the icon and the link
		// stay matched.
		list.add(
				new NutMap()
						.addv("iconClass", vi.getIconByPath("/platform/welfare/member/audit/school"))
						.addv("label", "福利会员审核")
						.addv("number", welfareMemberAuditNumber)
						.addv("url", "/platform/welfare/member/audit/school")
		);
		// 60: member change records awaiting review
		int welfareMemberChangeAuditNumber = service.count(Sqls.create(
				"SELECT count(1) from member_change_record " +
						"WHERE recordMode = @mode and stateId = @state").setParam("mode", MemberChangeRecordMode.WELFARE_MEMBER.getCode())
				.setParam("state", 60)
		);
		list.add(
				new NutMap()
						.addv("iconClass", vi.getIconByPath("/platform/welfare/member/change/audit"))
						.addv("label", "福利会员变更审核")
						.addv("number", welfareMemberChangeAuditNumber)
						.addv("url", "/platform/welfare/member/change/audit")
		);
		// When the role check passes, the list always holds exactly two entries, even when both
		// counts are zero.
		return list;
	}
}
