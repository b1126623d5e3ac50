/*
 * Typed service for SysUnit rows that adds nothing to the shared ViService operations.
 */
package io.v.nutz.sys.services;

import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.SysUnit;

public interface SysUnitService extends ViService<SysUnit> {
}
