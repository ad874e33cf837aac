// Replacement for the report server client's answer: the body of a run.
package com.jaspersoft.jasperserver.jaxrs.client.core;

/**
 * Holds only the entity; the real client's OperationResult also carries the HTTP response.
 */
public record OperationResult<T>(T getEntity) {
}
