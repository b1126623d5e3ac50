/*
 * Runs the steps of a welfare membership application, with one enum constant per step. Each
 * single-record next wraps the record in a one-element list and delegates to the batch form.
 * CREATE either grants membership directly or saves pending records. AUDIT_SCHOOL stores the audit
 * decision, updates the records and, on approval, makes the users NORMAL members. The services are
 * fields filled from the IoC container.
 */
package io.v.nutz.welfare.handle;

import io.v.nutz.base.utils.Vi;
import io.v.nutz.modules.models.Audit;
import io.v.nutz.modules.services.AuditService;
import io.v.nutz.sys.services.SysUserService;
import io.v.nutz.util.ViResource;
import io.v.nutz.welfare.constant.WelfareMemberApplyState;
import io.v.nutz.welfare.feature.WelfareFeature;
import io.v.nutz.welfare.mode.WelfareMemberMode;
import io.v.nutz.welfare.model.WelfareMemberApplyRecord;
import io.v.nutz.welfare.service.WelfareMemberService;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;

/**
 * @ClassName WelfareMemberApplyAuditHandle
 * @Description 福利会员审核
 */
public enum WelfareMemberApplyAuditHandle {

    /**
     * CREATE has a null state because it starts an application instead of auditing one.
     */
    CREATE(null) {
        @Override
        public void next(WelfareMemberApplyRecord record, Audit audit) {
            next(List.of(record), audit);
        }

        @Override
        public void next(List<WelfareMemberApplyRecord> records, Audit audit) {
            // Privileged users skip the audit: no apply record is saved, the users' caches are
            // cleared as in AUDIT_SCHOOL, and the users are set to NORMAL at once.
            if (WelfareFeature.judgmentAuthority()) {
                records.forEach(v -> sysUserService.deleteCache(v.getUserId()));
                WelfareMemberMode.joinWelfareMember(records.stream().map(v -> v.getUserId()).collect(Collectors.toList()));
            } else {
                Date now = new Date();
                // Every record in the batch gets the same timestamp and the pending state 1000
                // before a single batch insert.
                for (WelfareMemberApplyRecord record : records) {
                    record.setApplyTime(now);
                    record.setStateId(WelfareMemberApplyState.SCHOOL_UNION);
                }
                service.dao().insert(records);
            }
        }
    },

    //部门工会审核
    AUDIT_SCHOOL(20) {

        @Override
        public void next(WelfareMemberApplyRecord record, Audit audit) {
            next(List.of(record), audit);
        }

        @Override
        public void next(List<WelfareMemberApplyRecord> records, Audit audit) {
            // The audit insert, the record updates and the membership update run in one
            // transaction, so a failure partway leaves none of them applied.
            service.transactional(() -> {
                String auditId = auditService.insert(audit).getId();
                for (WelfareMemberApplyRecord record : records) {
                    // A pass moves the record to 1100 and a rejection to 1050; both cases link the
                    // record to the stored audit's id.
                    record.setStateId(audit.getAuditPass() ? WelfareMemberApplyState.NORMAL_MEMBER : WelfareMemberApplyState.SCHOOL_UNION_FAIL);
                    record.setSchoolAuditId(auditId);
                    // Clears each applicant's user cache, because their membership may change
                    // below.
                    sysUserService.deleteCache(record.getUserId());
                }
                service.update(records);
                if (audit.getAuditPass()) {
                    // Performs the same update as WelfareMemberMode.joinWelfareMember, but inside
                    // this transaction; the users' ids are matched against the id column.
                    service.update(Chain.make("welfareMember", WelfareMemberMode.NORMAL.getCode()).add("welfareMemberJoinTime", new Date()), Cnd.where("id", "in", records.stream().map(v -> v.getUserId()).collect(Collectors.toList())));
                }
            });
        }
    };

    WelfareMemberApplyAuditHandle(Integer state) {
        this.state = state;
    }

    /**
     * Holds 20 for AUDIT_SCHOOL and null for CREATE, and is only read through getState.
     */
    private Integer state;

    public abstract void next(WelfareMemberApplyRecord record, Audit audit);

    public abstract void next(List<WelfareMemberApplyRecord> records, Audit audit);

    /**
     * These fields are resolved from ViResource.ioc when the enum class initializes, so the
     * container must already be set up when the enum is first used.
     */
    public Vi vi = ViResource.ioc.get(Vi.class);

    public AuditService auditService = ViResource.ioc.getByType(AuditService.class);

    public WelfareMemberService service = ViResource.ioc.getByType(WelfareMemberService.class);

    public SysUserService sysUserService = ViResource.ioc.getByType(SysUserService.class);


    public Integer getState() {
        return state;
    }

    public Vi getVi() {
        return vi;
    }

    public AuditService getAuditService() {
        return auditService;
    }

    public WelfareMemberService getService() {
        return service;
    }

    public SysUserService getSysUserService() {
        return sysUserService;
    }
}
