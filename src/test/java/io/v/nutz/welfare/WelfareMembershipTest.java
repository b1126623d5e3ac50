/*
 * Calls the membership code directly instead of over HTTP, binding a signed-in subject to the test
 * thread so that role checks see the chosen account. The application handle is driven through its
 * CREATE and AUDIT_SCHOOL steps, and the checks read the user and welfare_member_apply_record
 * tables to follow state codes, membership flags and the audit row. Direct join and kick, the
 * choice of welfare units by configured mode, and reading courier numbers from a spreadsheet are
 * covered as well.
 */
package io.v.nutz.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import cn.afterturn.easypoi.excel.ExcelImportUtil;
import cn.afterturn.easypoi.excel.entity.ImportParams;

import io.v.nutz.TestApp;
import io.v.nutz.modules.models.Audit;
import io.v.nutz.util.ViResource;
import io.v.nutz.web.commons.base.Globals;
import io.v.nutz.welfare.handle.WelfareMemberApplyAuditHandle;
import io.v.nutz.welfare.mode.CourierNumberExcelMode;
import io.v.nutz.welfare.mode.WelfareMemberMode;
import io.v.nutz.welfare.mode.WelfareUnitMode;
import io.v.nutz.welfare.model.WelfareMemberApplyRecord;
import io.v.nutz.welfare.model.view.WelfareUnit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.apache.shiro.web.util.WebUtils;
import org.junit.After;
import org.junit.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.entity.Record;
import org.nutz.integration.jedis.JedisAgent;
import org.nutz.mvc.Mvcs;

import redis.clients.jedis.Jedis;

public class WelfareMembershipTest extends TestApp {

    /**
     * Binds to this thread a subject signed in as the account, whose roles the program's own
     * security manager resolves.
     */
    static void signIn(String account) {
        // Marking the subject authenticated skips any password check; the principal is recorded
        // under the realm name iniRealm.
        ThreadContext.bind(new Subject.Builder(WebUtils.getRequiredWebEnvironment(Mvcs.getServletContext()).getSecurityManager())
                .principals(new SimplePrincipalCollection(account, "iniRealm")).authenticated(true).buildSubject());
    }

    @After
    public void signOut() {
        // Unbinding after each test stops one test's account from carrying over to the next on the
        // same thread.
        ThreadContext.unbindSubject();
    }

    static String user() {
        String id = id();
        // Only the id is set, so the other columns take the table defaults; the tests read
        // welfareMember 0 from such a user.
        dao.insert("user", Chain.make("id", id));
        return id;
    }

    static Record member(String userId) {
        return dao.fetch("user", Cnd.where("id", "=", userId));
    }

    static List<WelfareMemberApplyRecord> applications(String... userIds) {
        // Sorted by userId so the order is stable whatever the insert order was.
        return dao.query(WelfareMemberApplyRecord.class, Cnd.where("userId", "in", userIds).asc("userId"));
    }

    /**
     * Two users whose applications the unprivileged account staff has stored.
     */
    static String[] applicants() {
        // staff has no privileged role, so CREATE stores applications instead of granting
        // membership; the subject stays bound for the caller.
        signIn("staff");
        String[] userIds = {user(), user()};
        // One call handles the whole list of records; creation is given no audit, hence the null.
        WelfareMemberApplyAuditHandle.CREATE.next(List.of(new WelfareMemberApplyRecord().setUserId(userIds[0]),
                new WelfareMemberApplyRecord().setUserId(userIds[1])), null);
        return userIds;
    }

    @Test
    public void createPrivileged() {
        // Each privileged account makes the user a member at once, with a join time, and stores no
        // application.
        for (String account : List.of("admin", "keeper", "a06")) {
            signIn(account);
            String userId = user();
            WelfareMemberApplyAuditHandle.CREATE.next(new WelfareMemberApplyRecord().setUserId(userId), null);
            assertEquals(1, member(userId).getInt("welfareMember"));
            assertNotNull(member(userId).get("welfareMemberJoinTime"));
            assertEquals(List.of(), applications(userId));
        }
    }

    @Test
    public void createUnprivileged() {
        String[] userIds = applicants();
        for (WelfareMemberApplyRecord record : applications(userIds)) {
            // A stored application starts in state 1000 with an apply time, and its user stays a
            // non-member.
            assertEquals(1000, (int) record.getStateId());
            assertNotNull(record.getApplyTime());
            assertEquals(0, member(record.getUserId()).getInt("welfareMember"));
        }
        assertEquals(2, applications(userIds).size());
    }

    @Test
    public void auditSchool() {
        for (boolean pass : List.of(true, false)) {
            String[] userIds = applicants();
            // The Redis connection comes from the container's JedisAgent, and try-with-resources
            // gives it back.
            try (Jedis jedis = ViResource.ioc.get(JedisAgent.class).jedis()) {
                // Puts a key in the sys_user cache for the first applicant, to check that the
                // audit evicts that user's cached entries.
                jedis.set("sys_user:" + userIds[0] + "_info", "cached");
                Audit audit = new Audit().setAuditPass(pass);
                // Both applications are audited together under one Audit object.
                WelfareMemberApplyAuditHandle.AUDIT_SCHOOL.next(applications(userIds), audit);
                assertFalse(jedis.exists("sys_user:" + userIds[0] + "_info"));
                // The Audit row is stored, and its id, generated on insert, is read from the same
                // object.
                assertEquals(pass, dao.fetch(Audit.class, audit.getId()).getAuditPass());
                for (WelfareMemberApplyRecord record : applications(userIds)) {
                    // A pass moves both applications to 1100 and a fail to 1050, each keeps the
                    // audit id, and only a pass makes the user a member.
                    assertEquals(List.of(pass ? 1100 : 1050, audit.getId()), List.of(record.getStateId(), record.getSchoolAuditId()));
                    assertEquals(pass ? 1 : 0, member(record.getUserId()).getInt("welfareMember"));
                }
            }
        }
    }

    @Test
    public void auditSchoolRollback() {
        String[] userIds = applicants();
        List<WelfareMemberApplyRecord> records = applications(userIds);
        // The 65-character user id is meant to make the second record fail partway through the
        // batch, after the first record's work has begun.
        records.get(1).setUserId("x".repeat(65));
        Audit audit = new Audit().setAuditPass(true);
        assertThrows(RuntimeException.class, () -> WelfareMemberApplyAuditHandle.AUDIT_SCHOOL.next(records, audit));
        // No Audit row remains, both applications stay at 1000 and no user became a member, so the
        // audit ran as one unit that was rolled back.
        assertNull(dao.fetch(Audit.class, audit.getId()));
        for (WelfareMemberApplyRecord record : applications(userIds)) {
            assertEquals(List.of(1000, 0), List.of(record.getStateId(), member(record.getUserId()).getInt("welfareMember")));
        }
    }

    @Test
    public void joinAndKickWelfareMember() {
        String a = user(), b = user();
        // joinWelfareMember accepts either one id or a list of ids.
        WelfareMemberMode.joinWelfareMember(a);
        WelfareMemberMode.joinWelfareMember(List.of(b));
        assertEquals(List.of(1, 1), List.of(member(a).getInt("welfareMember"), member(b).getInt("welfareMember")));
        assertNotNull(member(b).get("welfareMemberJoinTime"));
        // An application for a is stored to check that kicking deletes it too.
        dao.insert(new WelfareMemberApplyRecord().setUserId(a));
        WelfareMemberMode.kickWelfareMember(List.of(a, b));
        assertEquals(List.of(), applications(a));
        for (String userId : List.of(a, b)) {
            assertEquals(0, member(userId).getInt("welfareMember"));
            // Kicking resets the flag to 0 and the join time to null.
            assertNull(member(userId).get("welfareMemberJoinTime"));
        }
        WelfareMemberMode.joinWelfareMember(a);
        // A join followed by a kick of the same user ends with a non-member.
        WelfareMemberMode.kickWelfareMember(a);
        assertEquals(0, member(a).getInt("welfareMember"));
    }

    @Test
    public void welfareUnitMode() {
        // Three rows share a random code stem: two UNIT units whose codes end in 2 and 1, and one
        // UNION unit.
        String second = id(), first = id(), union = id();
        dao.insert("welfare_unit", Chain.make("id", second).add("welfareUnitCode", union + "2").add("welfareUnitMode", "UNIT"));
        dao.insert("welfare_unit", Chain.make("id", first).add("welfareUnitCode", union + "1").add("welfareUnitMode", "UNIT"));
        dao.insert("welfare_unit", Chain.make("id", union).add("welfareUnitCode", union).add("welfareUnitMode", "UNION"));
        // UNIT is the mode the tests expect by default and put back after any change.
        assertEquals(WelfareUnitMode.UNIT, WelfareUnitMode.getMode());
        List<String> ids = WelfareUnitMode.getWelfareUnits().stream().map(WelfareUnit::getId).collect(Collectors.toList());
        // Keeping only the three new ids shows just the UNIT rows, with the code ending in 1
        // first.
        assertEquals(List.of(first, second), ids.stream().filter(List.of(first, second, union)::contains).collect(Collectors.toList()));
        // Switching the config switches the listed units at once; finally puts UNIT back.
        Globals.MyConfig.put("WelfareUnitMode", "UNION");
        try {
            assertEquals(WelfareUnitMode.UNION, WelfareUnitMode.getMode());
            assertTrue(WelfareUnitMode.getWelfareUnits().stream().allMatch(v -> v.getWelfareUnitMode().equals("UNION")));
            assertTrue(WelfareUnitMode.getWelfareUnits().stream().anyMatch(v -> v.getId().equals(union)));
        } finally {
            Globals.MyConfig.put("WelfareUnitMode", "UNIT");
        }
    }

    @Test
    public void courierNumberImport() throws Exception {
        XSSFWorkbook workbook = new XSSFWorkbook();
        Sheet sheet = workbook.createSheet();
        // The header row's titles are what the import matches to CourierNumberExcelMode fields.
        sheet.createRow(0).createCell(0).setCellValue("工号");
        sheet.getRow(0).createCell(1).setCellValue("快递单号");
        // Both values are text cells, so the import reads them as the strings 1001 and SF123.
        sheet.createRow(1).createCell(0).setCellValue("1001");
        sheet.getRow(1).createCell(1).setCellValue("SF123");
        // The workbook is written to memory and read back, so no file is needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        // With default ImportParams the first row is the header and each later row becomes one
        // object.
        List<CourierNumberExcelMode> rows = ExcelImportUtil.importExcel(new ByteArrayInputStream(out.toByteArray()), CourierNumberExcelMode.class, new ImportParams());
        assertEquals(List.of("1001", "SF123"), List.of(rows.get(0).getLoginName(), rows.get(0).getCourierNumber()));
    }
}
