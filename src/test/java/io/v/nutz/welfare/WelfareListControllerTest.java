/*
 * End-to-end checks of the welfare list management pages and the agenda, made over HTTP against
 * the shared test server. Helpers insert projects, listed members and option choices straight into
 * the database; rows fetches the first page of ten through pageData, and column picks one field
 * per row so that ordered lists can be compared. admin, keeper and a06 see every list row. staff
 * is redirected away from management actions, and its rows are narrowed by union only when
 * WelfareUnitMode is UNION.
 */
package io.v.nutz.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.v.nutz.TestApp;
import io.v.nutz.web.commons.base.Globals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;

public class WelfareListControllerTest extends TestApp {

    /**
     * Base path for every list management request built in this class.
     */
    static final String L = "/platform/welfare/list/mange";

    /**
     * The account staff, with no role, belongs to the unit of welfare unit wuA and union unA.
     */
    @BeforeClass
    public static void staffUnit() {
        String unitId = id();
        dao.insert("sys_unit", Chain.make("id", unitId).add("welfareUnitId", "wuA").add("unionid", "unA"));
        // Any earlier staff user is removed so that the login name maps to one row, since
        // Vi.getUnit fetches the user by loginname.
        dao.clear("sys_user", Cnd.where("loginname", "=", "staff"));
        dao.insert("sys_user", Chain.make("id", id()).add("loginname", "staff").add("unitid", unitId));
    }

    /**
     * Each project gets the gift 月饼; flexible and signMode decide which gift, address and sign
     * values pageData shows.
     */
    static String project(boolean flexible, int signMode) {
        String id = id();
        dao.insert("welfare_project", Chain.make("id", id).add("gift", "月饼").add("flexible", flexible).add("signMode", signMode));
        return id;
    }

    /**
     * A user on the project's list whose columns all derive from the tag.
     */
    static String member(String projectId, String tag, String unitCode) {
        // Tag A gives unitid unitA, welfareUnitId wuA, unionid unA, campusId cA, personType pA,
        // userState sA and sex A, which the filter test matches one by one.
        String id = id();
        dao.insert("user", Chain.make("id", id).add("username", tag).add("unitCode", unitCode).add("unitid", "unit" + tag)
                .add("welfareUnitId", "wu" + tag).add("unionid", "un" + tag).add("campusId", "c" + tag)
                .add("personType", "p" + tag).add("userState", "s" + tag).add("sex", tag));
        // The list row starts with the user's own welfare unit; tests that change it show that
        // pageData filters on this list column in UNIT mode.
        dao.insert("welfare_list", Chain.make("id", id()).add("projectId", projectId).add("userId", id).add("welfareUnitId", "wu" + tag));
        return id;
    }

    /**
     * Creates a new option with the given name and sort, and records that the user chose it for
     * the project, with sign and address text built from the user id.
     */
    static void choose(String projectId, String userId, String optionName, int optionSort) {
        String optionId = id();
        dao.insert("welfare_project_subject_option", Chain.make("id", optionId).add("optionName", optionName).add("optionSort", optionSort));
        dao.insert("welfare_project_user_selection", Chain.make("id", id()).add("welfareId", projectId).add("selectUserId", userId)
                .add("selectOptionId", optionId).add("userSign", "sign" + userId).add("receiveAddress", "addr" + userId));
    }

    static List<NutMap> rows(String account, String query) throws Exception {
        // Always requests page 1 of size 10.
        NutMap page = Json.fromJson(NutMap.class, send("GET", L + "/pageData?pageNumber=1&pageSize=10&" + query, account, null).body());
        List<NutMap> rows = page.getList("list", NutMap.class);
        // Requiring the row count to equal totalCount checks that every matching row fits on the
        // one page returned.
        assertEquals(rows.size(), page.getInt("totalCount"));
        return rows;
    }

    static List<Object> column(List<NutMap> rows, String name) {
        return rows.stream().map(v -> v.get(name)).collect(Collectors.toList());
    }

    static String call(String action) throws Exception {
        // Management actions run as admin and only the body is returned, so callers check the
        // effects through pageData.
        return send("GET", L + "/" + action, "admin", null).body();
    }

    @Test
    public void getAgenda() throws Exception {
        String school = "/platform/welfare/member/audit/school", change = "/platform/welfare/member/change/audit";
        for (String href : List.of(school, change)) {
            // Clearing earlier rows for the href leaves one menu per path, so the icon lookup
            // finds the icon inserted here.
            dao.clear("sys_menu", Cnd.where("href", "=", href));
            dao.insert("sys_menu", Chain.make("id", id()).add("href", href).add("icon", "icon" + href));
        }
        // Counts are taken before the inserts, so the test works with whatever rows earlier runs
        // left behind.
        List<Map> before = (List<Map>) Json.fromJson(send("GET", "/platform/welfare/agenda/getAgenda", "keeper", null).body());
        // Each table gets two rows, but every agenda count must rise by exactly one, so only one
        // state per table counts as pending; 1000 is the state a new application gets.
        dao.insert("welfare_member_apply_record", Chain.make("id", id()).add("stateId", 1000));
        dao.insert("welfare_member_apply_record", Chain.make("id", id()).add("stateId", 1100));
        dao.insert("member_change_record", Chain.make("id", id()).add("recordMode", 1).add("stateId", 60));
        dao.insert("member_change_record", Chain.make("id", id()).add("recordMode", 1).add("stateId", 50));
        // Read as admin after being read as keeper, so both accounts must see the same counts for
        // the comparison to hold.
        List<Map> after = (List<Map>) Json.fromJson(send("GET", "/platform/welfare/agenda/getAgenda", "admin", null).body());
        // Two entries come back in a fixed order, checked by their labels.
        assertEquals(List.of("福利会员审核", "福利会员变更审核"), after.stream().map(v -> v.get("label")).collect(Collectors.toList()));
        for (int i = 0; i < 2; i++) {
            assertEquals(((Number) before.get(i).get("number")).intValue() + 1, after.get(i).get("number"));
            // iconClass must be icon plus url, showing that each entry's icon is looked up by its
            // url in sys_menu.
            assertEquals("icon" + after.get(i).get("url"), after.get(i).get("iconClass"));
        }
        // An account without a privileged role gets an empty list, not an error.
        assertEquals("[]", send("GET", "/platform/welfare/agenda/getAgenda", "staff", null).body());
        // Without credentials the endpoint answers 401.
        assertEquals(401, send("GET", "/platform/welfare/agenda/getAgenda", null, null).statusCode());
    }

    @Test
    public void index() throws Exception {
        assertTrue(call("").contains("pageData"));
        // staff is redirected away from the management page instead of getting an error status.
        assertEquals(302, send("GET", L, "staff", null).statusCode());
    }

    @Test
    public void pageData() throws Exception {
        // A gets unitCode 002 and B 001; the default order is expected to list B first, and the
        // explicit descending sort on list.unitCode reverses it.
        String projectId = project(true, 2), second = member(projectId, "A", "002"), first = member(projectId, "B", "001");
        // A chooses options with sort 2 and 1; the expected gift text lists them in optionSort
        // order, so 食用油 comes before 大米.
        choose(projectId, second, "大米", 2);
        choose(projectId, second, "食用油", 1);
        List<NutMap> rows = rows("admin", "projectId=" + projectId);
        assertEquals(List.of(first, second), column(rows, "id"));
        // B chose nothing, so its gift text is the empty string, not null.
        assertEquals(List.of("", "食用油,大米"), column(rows, "gist_list"));
        // A flexible project with signMode 2 shows the chosen address and sign, and isReceive
        // reads false although member set no value.
        assertEquals(List.of("addr" + second, "sign" + second, false), List.of(rows.get(1).get("receiveAddress"), rows.get(1).get("userSign"), rows.get(1).get("isReceive")));
        assertEquals(List.of(second, first), column(rows("admin", "projectId=" + projectId + "&sort=list.unitCode&order=desc"), "id"));
    }

    @Test
    public void pageDataGifts() throws Exception {
        // fixed is not flexible and has signMode 2; qrcode is flexible and has signMode 3.
        String fixed = project(false, 2), userId = member(fixed, "A", "001"), qrcode = project(true, 3);
        choose(fixed, userId, "大米", 1);
        choose(qrcode, member(qrcode, "A", "001"), "大米", 1);
        // For a project that is not flexible the gift text is the project's gift even though the
        // user chose an option, and the address is empty.
        assertEquals(List.of("月饼", ""), List.of(rows("admin", "projectId=" + fixed).get(0).get("gist_list"), rows("admin", "projectId=" + fixed).get(0).get("receiveAddress")));
        // signMode 3 shows no sign even though the selection carries one.
        assertEquals("", rows("admin", "projectId=" + qrcode).get(0).get("userSign"));
    }

    @Test
    public void pageDataAuthority() throws Exception {
        String projectId = project(false, 1), a = member(projectId, "A", "001"), b = member(projectId, "B", "002");
        // b's list row moves to wuA while b's user keeps unionid unB, which separates the list's
        // unit from the user's union.
        dao.update("welfare_list", Chain.make("welfareUnitId", "wuA"), Cnd.where("userId", "=", b));
        // Privileged accounts see both rows.
        for (String account : List.of("admin", "keeper", "a06")) {
            assertEquals(List.of(a, b), column(rows(account, "projectId=" + projectId), "id"));
        }
        // In UNIT mode staff, whose unit has welfareUnitId wuA, sees both rows because both list
        // rows now carry wuA.
        assertEquals(List.of(a, b), column(rows("staff", "projectId=" + projectId), "id"));
        // The server runs in this JVM, so changing Globals.MyConfig affects the next request;
        // finally puts UNIT back for the other tests.
        Globals.MyConfig.put("WelfareUnitMode", "UNION");
        try {
            // In UNION mode staff's union unA matches only a's user, so b's moved list unit no
            // longer counts.
            assertEquals(List.of(a), column(rows("staff", "projectId=" + projectId), "id"));
            // In UNION mode the welfareUnit filter compares union ids, so unB finds b.
            assertEquals(List.of(b), column(rows("admin", "projectId=" + projectId + "&welfareUnit=unB"), "id"));
        } finally {
            Globals.MyConfig.put("WelfareUnitMode", "UNIT");
        }
    }

    @Test
    public void pageDataFilters() throws Exception {
        String projectId = project(false, 1), a = member(projectId, "A", "001");
        member(projectId, "B", "002");
        // Each filter value matches only the columns member set for tag A; the filter string
        // serves as the assertion message.
        for (String filter : List.of("unit=unitA", "welfareUnit=wuA", "campus=cA", "personType=pA", "userState=sA", "sex=A")) {
            assertEquals(filter, List.of(a), column(rows("admin", "projectId=" + projectId + "&" + filter), "id"));
        }
        // Empty filter values are ignored instead of matching empty columns, so both rows remain.
        assertEquals(2, rows("admin", "projectId=" + projectId + "&unit=&sex=").size());
    }

    @Test
    public void joinWelfareList() throws Exception {
        // Both users are listed only on other random projects, so only the join call puts them on
        // this one.
        String projectId = project(false, 1), a = member(id(), "A", "001"), b = member(id(), "B", "002");
        // a is passed twice and then joined once more, yet the project still ends with one row per
        // user.
        call("joinWelfareList?userIds=" + a + "&userIds=" + b + "&userIds=" + a + "&projectId=" + projectId);
        call("joinWelfareList?userIds=" + a + "&projectId=" + projectId);
        List<NutMap> rows = rows("admin", "projectId=" + projectId);
        assertEquals(List.of(a, b), column(rows, "id"));
        // Each new list row takes its user's welfareUnitId.
        assertEquals(List.of("wuA", "wuB"), column(rows, "welfareUnitId"));
    }

    @Test
    public void delete() throws Exception {
        String projectId = project(false, 1), b = member(projectId, "B", "002");
        member(projectId, "A", "001");
        // listId is the list row's key, separate from the user id in id; row 0 is A, with unitCode
        // 001.
        Object listId = rows("admin", "projectId=" + projectId).get(0).get("listId");
        // staff's delete is redirected and removes nothing, as the count that follows shows.
        assertEquals(302, send("GET", L + "/delete?listId=" + listId, "staff", null).statusCode());
        assertEquals(2, rows("admin", "projectId=" + projectId).size());
        call("delete?listId=" + listId);
        assertEquals(List.of(b), column(rows("admin", "projectId=" + projectId), "id"));
    }

    @Test
    public void editWelfareUnit() throws Exception {
        String projectId = project(false, 1), a = member(projectId, "A", "001");
        // The edit rewrites the list row's unit, not the user's, so filtering by the user's own
        // wuA finds nothing afterwards.
        call("editWelfareUnit?welfareUnitId=wuC&listId=" + rows("admin", "projectId=" + projectId).get(0).get("listId"));
        assertEquals(List.of(a), column(rows("admin", "projectId=" + projectId + "&welfareUnit=wuC"), "id"));
        assertEquals(List.of(), rows("admin", "projectId=" + projectId + "&welfareUnit=wuA"));
    }

    @Test
    public void doWholeReceive() throws Exception {
        String projectId = project(false, 1), a = member(projectId, "A", "001"), b = member(projectId, "B", "002"), c = member(projectId, "C", "003");
        // choices is a URL-encoded JSON array holding the ids of a and c.
        call("doWholeReceive?id=" + projectId + "&choices=%5B%22" + a + "%22,%22" + c + "%22%5D");
        // Rows come back in unitCode order 001, 002, 003, so a and c read true and b reads false.
        assertEquals(List.of(true, false, true), column(rows("admin", "projectId=" + projectId), "isReceive"));
    }
}
