/*
 * Holds the claim name under which a signature is read and written.
 */
package org.ralmemex.web.common;

public final class StandardClaimNames {

    public static final String SIGN = "sign";
}
