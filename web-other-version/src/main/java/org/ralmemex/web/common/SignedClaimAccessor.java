package org.ralmemex.web.common;

public interface SignedClaimAccessor extends ClaimAccessor {

    /**
     * Returns the {@code sign}.
     *
     * @return the sign
     */
    default String getSign() {
        return this.getClaimAsString(StandardClaimNames.SIGN);
    }
}
