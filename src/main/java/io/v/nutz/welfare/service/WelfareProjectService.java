/*
 * Typed service for WelfareProject rows that adds nothing to the shared ViService operations.
 */
package io.v.nutz.welfare.service;

import io.v.nutz.service.ViService;
import io.v.nutz.welfare.model.WelfareProject;

public interface WelfareProjectService extends ViService<WelfareProject> {
}
