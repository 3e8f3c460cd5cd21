/*
 * Keys looked up in the template props map by the FreeMarker post-processor.
 */
package org.ralmemex.web.constants;

public class FreeMarkerConstants {
    public static final String REQUEST_CONTEXT_ATTRIBUTE = "request-context-attribute";
    public static final String NUMBER_FORMAT = "number-format";
}
