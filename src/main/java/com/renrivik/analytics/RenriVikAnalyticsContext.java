/*
 * Analytics context that adds the server connection id to the base fields. The event factory sends
 * it as the sid property when it is not null.
 */
package com.renrivik.analytics;

import com.atlassian.android.core.analytics.model.AnalyticsContext;

public class RenriVikAnalyticsContext extends AnalyticsContext {
  public final String connectionId;

  public RenriVikAnalyticsContext(
      String groupId,
      String userId,
      String version,
      String connectionId,
      String product,
      String subproduct) {
    super(groupId, userId, version, product, subproduct);
    this.connectionId = connectionId;
  }
}
