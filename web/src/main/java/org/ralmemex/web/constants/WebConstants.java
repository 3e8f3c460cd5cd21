/*
 * Name of the system property set when a template post-processor bean is created.
 */
package org.ralmemex.web.constants;

public class WebConstants {
    public static final String PAGE_USE_TEMPLATE = "page-use-template";
}
