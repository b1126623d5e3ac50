/*
 * Integer state codes for welfare member application records.
 */
package io.v.nutz.welfare.constant;

public interface WelfareMemberApplyState {
	
	int SCHOOL_UNION = 1000;
	int SCHOOL_UNION_FAIL = 1050;
	int NORMAL_MEMBER = 1100;
}
