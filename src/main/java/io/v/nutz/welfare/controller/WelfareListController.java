/*
 * Serves the welfare roster page for one welfare project and its JSON actions. pageData pages rows
 * of view_welfare_list for a project, filtered by the caller's authority, the page form and extra
 * page parameters. It then adds each user's gift choices, receive address, signature and received
 * flag to every row, using up to two more queries per row. The other actions change welfare_list
 * rows: adding users to a project, deleting an entry, changing its welfare unit, and marking a
 * batch of users as having received their gift.
 */
package io.v.nutz.welfare.controller;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.annontation.ViReturn;
import io.v.nutz.dao.CndPlus;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.welfare.feature.WelfareFeature;
import io.v.nutz.welfare.mode.WelfareSignMode;
import io.v.nutz.welfare.model.WelfareProject;
import io.v.nutz.welfare.service.WelfareListService;
import io.v.nutz.welfare.service.WelfareProjectService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresAuthentication;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.Lang;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.Ok;

@IocBean
@RequiresAuthentication
@Ok("json")
@At("/platform/welfare/list/mange")
public class WelfareListController {

	@Inject
	private WelfareListService welfareListService;

	@Inject
	private WelfareProjectService projectService;

	@At ("")
	@Ok("beetl:/platform/welfare/list/ListMange.html")
	@RequiresPermissions("welfare.list.mange")
	public void index() {

	}

	@At
	@ViReturn
	public Object pageData(PageForm pageForm, WelfareFeature.Condition.PageParam param,String projectId) {
		// The project is fetched once, before the row loop; its sign mode and flexible flag then
		// decide the extra fields for every row.
		WelfareProject welfareProject = projectService.fetch(projectId);
		Sql sql = Sqls.create("SELECT * from view_welfare_list list $condition");
		// Sets ascending unit code as the default order for the page form.
		pageForm.defaultSortAsc("list.unitCode");
		CndPlus cnd = CndPlus.create();
		// The authority filter and the later conditions all use the alias "list" so they match the
		// alias in the SQL above.
		WelfareFeature.Condition.judgmentAuthority(cnd, "list");
		cnd.and("list.projectId", "=", projectId);
		cnd.and(pageForm);
		// Appends the page's extra filter fields to the same condition, under the same alias.
		param.participate(cnd, "list");
		sql.setCondition(cnd);
		Pagination pagination = welfareListService.list(pageForm,sql);
		List<NutMap> list = pagination.getList();
		// Each row costs one gift query, plus one option-name query when that user has a
		// selection, so a page of 20 rows can run up to 40 extra queries.
		list.forEach(v -> {
			// The WHERE clause fixes wl.userId and the query groups by it, so this returns at most
			// one row. The subqueries fetch the user's signature and receive address from their
			// selections in this project.
			Sql sql_gift = Sqls.create("select\n" +
					"    wpus.id,\n" +
					"   \t( SELECT userSign FROM welfare_project_user_selection WHERE welfareId = @projectId AND selectUserId = @uid GROUP BY userSign) userSign,\n" +
					"    wl.isReceive,\n" +
					"    ( SELECT receiveAddress FROM welfare_project_user_selection WHERE welfareId = @projectId AND selectUserId = @uid  GROUP BY receiveAddress) receiveAddress\n" +
					"from\n" +
					"   welfare_list wl\n" +
					"   LEFT JOIN welfare_project_user_selection wpus ON wl.projectId = wpus.welfareId\n" +
					"   LEFT JOIN welfare_project_subject_option wpso ON wpso.id = wpus.selectOptionId\n" +
					"where\n" +
					"    wl.userId = @uid\n" +
					"    AND wl.projectId = @projectId\n" +
					"    GROUP BY wl.userId\n"
			);
			// The row's "id" column is used as the user id in both per-row queries.
			sql_gift.setParam("uid", v.getString("id"));
			sql_gift.setParam("projectId", projectId);
			List<NutMap> gift_list = welfareListService.listMap(sql_gift);
			// 灵活赠品福利月显示用户选择的赠品列表逗号分隔，其他固定赠品显示项目赠品
			if (Lang.isNotEmpty(gift_list)) {
				// Lists every option this user selected in the project, ordered by optionSort, so
				// the joined text follows the project's option order.
				Sql optionNameSql = Sqls.create(
						"SELECT\n" +
								"\t\twpso.optionName\n" +
								"\tFROM\n" +
								"\t\twelfare_project_user_selection wpus\n" +
								"\t\tLEFT JOIN welfare_project_subject_option wpso ON wpso.id = wpus.selectOptionId\n" +
								"\tWHERE\n" +
								"\t\twpus.welfareId = @projectId\n" +
								"\t\tAND wpus.selectUserId = @uid\n" +
								"\tORDER BY\n" +
								"\t\twpso.optionSort ASC\n"
				).setParam("projectId", projectId).setParam("uid",v.getString("id"));
				List<NutMap> optionNames = welfareListService.listMap(optionNameSql);
				List<String> optionNameList = optionNames.stream().map(name -> name.getString("optionName")).collect(Collectors.toList());
				// Joins the option names with commas; for example, options A and B become "A,B".
				v.put("gist_list", StringUtils.join(optionNameList, ","));
				v.put("receiveAddress", gift_list.stream().findFirst().get().getString("receiveAddress"));
				// The signature is shown only when the project's sign mode is QRCODE_SIGNATURE;
				// any other mode shows an empty string.
				v.put("userSign", welfareProject.getSignMode().equals(WelfareSignMode.QRCODE_SIGNATURE.getCode()) ? gift_list.stream().findFirst().get().getString("userSign") : "");
				v.put("isReceive", gift_list.stream().findFirst().get().getBoolean("isReceive"));
			} else {
				v.put("gist_list", "");
				v.put("receiveAddress", "");
				v.put("userSign", "");
				v.put("isReceive", 0);
			}

			// This runs after both branches, so for a non-flexible project it overwrites the gift
			// text and clears the address even for users who made selections. userSign and
			// isReceive are left as set above.
			if (!welfareProject.getFlexible()) {
				v.put("gist_list", welfareProject.getGift());
				v.put("receiveAddress", "");
			}
		});
		return pagination;
	}
	@At
	@ViReturn
	@RequiresPermissions("welfare.list.mange")
	public Object joinWelfareList(String[] userIds, String projectId) {
		// The array of user ids is passed to the service as a list, together with the target
		// project.
		welfareListService.joinWelfareList(projectId,Arrays.asList(userIds));
		return null;
	}

	@At
	@ViReturn
	@RequiresPermissions("welfare.list.mange")
	public Object delete(String listId) {
		welfareListService.delete(listId);
		return null;
	}

	@At
	@ViReturn
	@RequiresPermissions("welfare.list.mange")
	public Object editWelfareUnit(String listId,String welfareUnitId) {
		// Changes only the welfareUnitId column of the single roster row whose id is listId.
		welfareListService.update(Chain.make("welfareUnitId",welfareUnitId),Cnd.where("id","=",listId));
		return null;
	}
	
	@At
	@ViReturn
	@RequiresPermissions("welfare.list.mange")
	public Object doWholeReceive(String id, String choices) {
	// choices is a JSON array of user ids, and id is the project id; for example, ["u1","u2"]
	// produces two updates.
	List<String> choiceList = Json.fromJsonAsList(String.class, choices);
		choiceList.forEach(v-> {
			// One update runs per user and sets isReceive to true for that user's row in the
			// project; a user not on the roster matches no rows.
			welfareListService.update(Chain.make("isReceive", true), Cnd.where("projectId", "=", id).and("userId", "=", v));
		});
		return null;
	}
}
