/*
 * Declares two match checks, one against a servlet request and one against a pattern string.
 */
package org.ralmemex.web.mvc.matcher;

import jakarta.servlet.http.HttpServletRequest;

public interface RequestMatcher {

    boolean matches(HttpServletRequest request);

    boolean matches(String pattern);

}
