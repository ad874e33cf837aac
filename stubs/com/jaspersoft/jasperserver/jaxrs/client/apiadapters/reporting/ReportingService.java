// Replacement for the report server client's reporting service.
package com.jaspersoft.jasperserver.jaxrs.client.apiadapters.reporting;

import com.jaspersoft.jasperserver.jaxrs.client.core.Session;

public record ReportingService(Session session) {

  public ReportsAdapter report(String reportUri) {
    return new ReportsAdapter(session, reportUri);
  }

}
