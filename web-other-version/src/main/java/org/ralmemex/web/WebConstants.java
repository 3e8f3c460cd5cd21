/*
 * Holds shared string keys: three names for request or page settings, and the bean name under
 * which the error controller is registered.
 */
package org.ralmemex.web;

/**
 * Base Constants for Cattle Framework
 *
 */

public interface WebConstants {

    String PAGE_USE_TEMPLATE = "page-use-template";
    String REQUEST_CONTEXT_ATTRIBUTE = "request-context-attribute";
    String NUMBER_FORMAT = "number-format";

    String ERROR_CONTROLLER_BEAN_NAME = "errorController";
}
