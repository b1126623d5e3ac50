/*
 * IoC bean giving SysUser the shared service operations plus a cache eviction that the wkcache
 * annotations carry out. The cache name set on the class is the key prefix, and the membership
 * audit test checks that a cached sys_user:{id}_info key is gone afterwards.
 */
package io.v.nutz.sys.services.impl;

import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.sys.models.SysUser;
import io.v.nutz.sys.services.SysUserService;

import org.nutz.dao.Dao;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.plugins.wkcache.annotation.CacheDefaults;
import org.nutz.plugins.wkcache.annotation.CacheRemove;

@IocBean(args = "refer:dao")
@CacheDefaults(cacheName = "sys_user")
public class SysUserServiceImpl extends ViServiceImpl<SysUser> implements SysUserService {

	public SysUserServiceImpl(Dao dao) {
		super(dao);
	}

	/**
	 * The wkcache interceptor deletes the Redis keys sys_user:{userId}_* before this body runs.
	 */
	@Override
	@CacheRemove(cacheKey = "${args[0]}_*")
	public void deleteCache(String userId) {
	}
}
