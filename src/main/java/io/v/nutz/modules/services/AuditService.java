/*
 * Typed service for Audit rows that adds nothing to the shared ViService operations.
 */
package io.v.nutz.modules.services;

import io.v.nutz.modules.models.Audit;
import io.v.nutz.service.ViService;

public interface AuditService extends ViService<Audit> {
}
