/*
 * Service over the user table for welfare membership that adds nothing to the shared operations.
 */
package io.v.nutz.welfare.service;

import io.v.nutz.modules.models.User;
import io.v.nutz.service.ViService;

public interface WelfareMemberService extends ViService<User> {
}
