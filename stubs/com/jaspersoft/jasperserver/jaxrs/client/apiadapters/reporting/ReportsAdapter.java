// Replacement for the report server client's adapter of one report.
package com.jaspersoft.jasperserver.jaxrs.client.apiadapters.reporting;

import com.jaspersoft.jasperserver.jaxrs.client.core.Session;

public record ReportsAdapter(Session session, String reportUri) {

  public RunReportAdapter prepareForRun(ReportOutputFormat format) {
    return new RunReportAdapter(session, reportUri + "." + format.name().toLowerCase());
  }

}
