/*
 * Integration tests for the voucher controller under V. Each test seeds rows straight into
 * welfare_project, user, sys_user, welfare_list and welfare_voucher through the inherited dao,
 * calls one endpoint through send or get, then checks the decoded answer and often rereads the
 * voucher row. The helpers build on one another: voucher(projectId, status) creates its own owner,
 * and result posts with a freshly created acting user and keeps only the result field. Status
 * moves asserted here run 1 to 2 on grant or self receipt, 1 to 3 on donating, and 3 to 4 when
 * another user takes the donation.
 */
package io.v.nutz.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.v.nutz.TestApp;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.entity.Record;
import org.nutz.json.Json;
import org.nutz.lang.util.NutMap;

public class WelfareVoucherControllerTest extends TestApp {

    /**
     * Every endpoint path is this prefix plus the action name, so the trailing slash is required.
     */
    static final String V = "/platform/welfare/voucher/";

    /**
     * A project mailed home and signed by QR code, provided from start to end days from now.
     */
    static String project(int start, int end) {
        String id = id();
        // Offsets are whole days at 86400000 ms each, multiplied as long so large day counts
        // cannot overflow int; project(-1, 1) opened yesterday and closes tomorrow, project(1, 2)
        // opens tomorrow. The name is a fixed prefix plus the id, which voucherInfo checks.
        dao.insert("welfare_project", Chain.make("id", id).add("name", "福利" + id).add("provideMode", 3).add("signMode", 3)
                .add("provideTimeStart", new Date(System.currentTimeMillis() + start * 86400000L))
                .add("provideTimeEnd", new Date(System.currentTimeMillis() + end * 86400000L)));
        return id;
    }

    /**
     * A natural person in `user` and the same id in sys_user.
     */
    static String user() {
        String id = id();
        // The same id goes into both tables, and the username set here is the value the info
        // endpoints are expected to echo.
        dao.insert("user", Chain.make("id", id).add("username", "张三").add("loginname", id));
        dao.insert("sys_user", Chain.make("id", id).add("username", "张三").add("loginname", id));
        return id;
    }

    /**
     * Inserts with origin 1 and an explicit grantTime in epoch millis; pageData passes small fixed
     * times to control sort order.
     */
    static String voucher(String projectId, String userId, int status, long grantTime) {
        String id = id();
        dao.insert("welfare_voucher", Chain.make("id", id).add("projectId", projectId).add("userId", userId)
                .add("status", status).add("origin", 1).add("grantTime", grantTime));
        return id;
    }

    static String voucher(String projectId, int status) {
        // The caller never learns this owner's id, so use it only where the owner does not matter.
        return voucher(projectId, user(), status, System.currentTimeMillis());
    }

    static Record row(String voucherId) {
        return dao.fetch("welfare_voucher", Cnd.where("id", "=", voucherId));
    }

    static NutMap post(String action, String json) throws Exception {
        // Parses the raw response body itself, whereas getMap relies on get already returning a
        // decoded map.
        return Json.fromJson(NutMap.class, send("POST", V + action, null, json).body());
    }

    static NutMap getMap(String action) throws Exception {
        return NutMap.WRAP((Map<String, Object>) get(V + action));
    }

    static Object result(String voucherId, String action) throws Exception {
        // The acting user is created fresh on each call, so repeated calls on one voucher differ
        // only in the voucher's prior state.
        return post(action, Json.toJson(Map.of("voucherId", voucherId, "userid", user()))).get("result");
    }

    @Test
    public void grantVoucher() throws Exception {
        String projectId = project(1, 2), userId = user();
        // Granting succeeds even though this project's window opens tomorrow; the answer is the
        // new voucher itself.
        NutMap voucher = post("grantVoucher", Json.toJson(Map.of("projectId", projectId, "userid", userId)));
        Record row = row(voucher.getString("id"));
        assertEquals(List.of(projectId, userId, 1, 1), List.of(row.getString("projectId"), row.getString("userId"), row.getInt("origin"), row.getInt("status")));
        // grantTime must fall within ten seconds of now, so the endpoint stamps it rather than
        // taking it from the request.
        assertTrue(System.currentTimeMillis() - voucher.getLong("grantTime") < 10000);
    }

    @Test
    public void unclaimedVoucher() throws Exception {
        String userId = user();
        // Apart from later and sooner, each project is excluded for one reason: started has
        // already opened, paper gets signMode 1, home gets provideMode 1, granted already holds a
        // voucher for this user, and notListed has no welfare_list row.
        String later = project(3, 4), sooner = project(2, 4), started = project(-1, 4), paper = project(2, 4), home = project(2, 4),
                granted = project(2, 4), notListed = project(2, 4);
        dao.update("welfare_project", Chain.make("signMode", 1), Cnd.where("id", "=", paper));
        dao.update("welfare_project", Chain.make("provideMode", 1), Cnd.where("id", "=", home));
        for (String projectId : List.of(later, sooner, started, paper, home, granted)) {
            dao.insert("welfare_list", Chain.make("id", id()).add("projectId", projectId).add("userId", userId));
        }
        // grantTime 0 suffices because only the voucher's existence for this user matters.
        voucher(granted, userId, 1, 0);
        List<Map> projects = (List<Map>) get(V + "unclaimedVoucher?userid=" + userId);
        // The assertion also fixes order: later, whose window starts a day after sooner's, must
        // come first.
        assertEquals(List.of(later, sooner), projects.stream().map(p -> p.get("projectId")).collect(Collectors.toList()));
    }

    @Test
    public void voucherInfo() throws Exception {
        String projectId = project(-1, 1);
        NutMap info = getMap("voucherInfo?voucherId=" + voucher(projectId, 1));
        // With the window open since yesterday, a status 1 voucher reports canget true and a
        // status 2 one false.
        assertEquals(List.of(projectId, "福利" + projectId, "张三", true), List.of(info.get("projectId"), info.get("name"), info.get("username"), info.get("canget")));
        assertEquals(false, getMap("voucherInfo?voucherId=" + voucher(projectId, 2)).get("canget"));
    }

    @Test
    public void grantGift() throws Exception {
        // issuer is a second user acting as the one handing out the gift, separate from the
        // voucher's owner.
        String voucherId = voucher(project(-1, 1), 1), issuer = user();
        NutMap answer = post("grantGift", Json.toJson(Map.of("voucherId", voucherId, "userid", issuer)));
        assertEquals(Map.of("success", true, "description", "发放成功"), answer.get("result"));
        // Both users share this username, so this checks that the field is filled, not which of
        // the two it names.
        assertEquals("张三", answer.getAs("user", NutMap.class).get("username"));
        Record row = row(voucherId);
        // Status goes from 1 to 2 and issuedBy records the acting user, not the owner.
        assertEquals(List.of(2, issuer), List.of(row.getInt("status"), row.getString("issuedBy")));
        assertNotNull(row.get("useTime"));
    }

    @Test
    public void grantGiftResults() throws Exception {
        String voucherId = voucher(project(-1, 1), 1);
        // The first grant uses the voucher up, so the repeat must fail.
        result(voucherId, "grantGift");
        assertEquals(Map.of("success", false, "description", "礼品券已使用"), result(voucherId, "grantGift"));
        assertEquals(Map.of("success", false, "description", "不存在的礼品券"), result(id(), "grantGift"));
        Map timeout = Map.of("success", false, "description", "不在发放时间范围内");
        // Windows that closed yesterday and that open tomorrow give the same failure, so grantGift
        // checks both ends, unlike grantVoucher and selfReceived.
        assertEquals(timeout, result(voucher(project(-2, -1), 1), "grantGift"));
        assertEquals(timeout, result(voucher(project(1, 2), 1), "grantGift"));
    }

    @Test
    public void selfReceived() throws Exception {
        String voucherId = voucher(project(1, 2), 1);
        // The body carries no userid, and the window has not opened, yet status still moves from 1
        // to 2 with a use time.
        post("selfReceived", "{\"voucherId\":\"" + voucherId + "\"}");
        assertEquals(2, row(voucherId).getInt("status"));
        assertNotNull(row(voucherId).get("useTime"));
    }

    @Test
    public void voucherReceived() throws Exception {
        String voucherId = voucher(project(-1, 1), 1);
        // After status is set to 2 directly in the table the answer flips, so the endpoint reads
        // the row's current status.
        assertEquals(false, get(V + "voucherReceived?voucherId=" + voucherId));
        dao.update("welfare_voucher", Chain.make("status", 2), Cnd.where("id", "=", voucherId));
        assertEquals(true, get(V + "voucherReceived?voucherId=" + voucherId));
    }

    @Test
    public void voucherDonating() throws Exception {
        String voucherId = voucher(project(1, 2), 1);
        // Only the voucher id is sent; status moves from 1 to 3.
        post("voucherDonating", "{\"voucherId\":\"" + voucherId + "\"}");
        assertEquals(3, row(voucherId).getInt("status"));
    }

    @Test
    public void donateVoucherInfo() throws Exception {
        String projectId = project(1, 2), voucherId = voucher(projectId, 3);
        NutMap info = getMap("donateVoucherInfo?voucherId=" + voucherId);
        // donors carries the owner's username; result is present but null while status is 3, and
        // becomes a failure map once status is 4.
        assertEquals(List.of(projectId, "张三"), List.of(info.get("projectId"), info.get("donors")));
        assertTrue(info.containsKey("result"));
        assertNull(info.get("result"));
        dao.update("welfare_voucher", Chain.make("status", 4), Cnd.where("id", "=", voucherId));
        assertEquals(Map.of("success", false, "description", "该礼品券已被领取"), getMap("donateVoucherInfo?voucherId=" + voucherId).get("result"));
    }

    @Test
    public void donateReceive() throws Exception {
        String projectId = project(1, 2), giver = user(), receiver = user();
        String voucherId = voucher(projectId, giver, 3, 0);
        // Unlike grantGift, the whole answer is the result map rather than a field of it.
        assertEquals(Map.of("success", true, "description", "领取成功"), post("donateReceive", Json.toJson(Map.of("voucherId", voucherId, "userid", receiver))));
        assertEquals(4, row(voucherId).getInt("status"));
        // Fetching by receiver finds one row because receiver is new and owns only the voucher
        // created by the receive.
        Record received = dao.fetch("welfare_voucher", Cnd.where("userId", "=", receiver));
        // The original is marked 4 and a new voucher appears with origin 2, status 1 and
        // donateUserId pointing back at the giver.
        assertEquals(List.of(projectId, giver, 2, 1), List.of(received.getString("projectId"), received.getString("donateUserId"), received.getInt("origin"), received.getInt("status")));
    }

    @Test
    public void donateReceiveResults() throws Exception {
        String voucherId = voucher(project(1, 2), 3);
        post("donateReceive", Json.toJson(Map.of("voucherId", voucherId, "userid", user())));
        assertEquals(Map.of("success", false, "description", "该礼品券已被领取"), post("donateReceive", Json.toJson(Map.of("voucherId", voucherId, "userid", user()))));
        Map fail = Map.of("success", false, "description", "系统错误");
        // Status 10 fails with its own message; a window opened yesterday fails with another even
        // though it ends two days out, so the check is against the start; a status 1 voucher never
        // offered and a missing id both give the generic failure.
        for (Object[] c : new Object[][] {{voucher(project(1, 2), 10), Map.of("success", false, "description", "该礼品券已作废")},
                {voucher(project(-1, 2), 3), Map.of("success", false, "description", "该礼品券领取时间已过")},
                {voucher(project(1, 2), 1), fail}, {id(), fail}}) {
            assertEquals(c[1], post("donateReceive", Json.toJson(Map.of("voucherId", c[0], "userid", user()))));
        }
    }

    @Test
    public void pageData() throws Exception {
        String userId = user(), open = project(-1, 1), ended = project(-2, -1);
        String first = voucher(open, userId, 1, 1000), second = voucher(open, userId, 1, 2000), old = voucher(ended, userId, 1, 3000);
        List<String> used = List.of(voucher(open, userId, 2, 7000), voucher(open, userId, 3, 6000), voucher(open, userId, 4, 5000), voucher(ended, userId, 10, 4000));
        voucher(open, user(), 1, 8000);
        // The status parameter selects groups, not raw statuses: 1 gives status 1 vouchers in open
        // windows, newest grantTime first (2000 then 1000); 2 gives statuses 2, 3, 4 and 10 across
        // both windows, ordered 7000, 6000, 5000, 4000; 3 gives status 1 in the ended window; 9
        // gives nothing. The other user's voucher at 8000 never appears.
        for (Object[] c : new Object[][] {{1, List.of(second, first)}, {2, used}, {3, List.of(old)}, {9, List.of()}}) {
            NutMap page = getMap("pageData?pageNumber=1&pageSize=10&userid=" + userId + "&status=" + c[0]);
            assertEquals(c[1], page.getList("list", Map.class).stream().map(v -> v.get("id")).collect(Collectors.toList()));
            assertEquals(((List) c[1]).size(), page.getInt("totalCount"));
        }
        // Page 2 of size 3 skips the first three used vouchers, leaving the one at grantTime 4000,
        // while totalCount stays 4.
        NutMap page = getMap("pageData?pageNumber=2&pageSize=3&userid=" + userId + "&status=2");
        assertEquals(List.of(used.get(3)), page.getList("list", Map.class).stream().map(v -> v.get("id")).collect(Collectors.toList()));
        assertEquals(4, page.getInt("totalCount"));
    }

    @Test
    public void statusDict() throws Exception {
        // Keys are compared as strings, including 10, because they arrive as keys of a decoded
        // JSON object.
        assertEquals(Map.of("1", "待使用", "2", "已使用", "3", "转赠待领取", "4", "已转赠", "10", "作废"), get(V + "statusDict"));
    }

    @Test
    public void originDict() throws Exception {
        // Origin 1 is what voucher() and grantVoucher write, origin 2 what donateReceive gives the
        // receiver's new voucher.
        assertEquals(Map.of("1", "领取", "2", "转赠"), get(V + "originDict"));
    }
}
