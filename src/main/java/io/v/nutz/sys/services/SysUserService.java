package io.v.nutz.sys.services;

import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.SysUser;

public interface SysUserService extends ViService<SysUser> {

    /**
     * Drops the user's entries from the user cache.
     */
    void deleteCache(String userId);
}
