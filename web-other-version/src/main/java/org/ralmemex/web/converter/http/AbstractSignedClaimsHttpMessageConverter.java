/*
 * Signs outgoing claims before they are written. The map is copied, then keys other than "sign"
 * (in any case) are sorted case-insensitively and joined as KEY=value with "&", with keys
 * upper-cased. The UTF-8 bytes of that text go to the subclass's sign, and the result is stored
 * hex-encoded under "sign". Example: {b:2, a:1, sign:x} gives "A=1&B=2".
 */
package org.ralmemex.web.converter.http;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.binary.StringUtils;
import org.ralmemex.web.common.SignedClaimAccessor;
import org.ralmemex.web.common.StandardClaimNames;
import org.springframework.core.convert.converter.Converter;

public abstract class AbstractSignedClaimsHttpMessageConverter<T extends SignedClaimAccessor> extends AbstractClaimsHttpMessageConverter<T> {

    protected abstract byte[] sign(byte[] data);

    public AbstractSignedClaimsHttpMessageConverter(Converter<Map<String, Object>, T> converter) {
        super(converter);
    }

    @Override
    protected Map<String, Object> processResponseParameters(Map<String, Object> responseParameters) {
        Map<String, Object> parameters = new HashMap<>(0);
        responseParameters.forEach((entryKey, entryValue) -> {
            parameters.put(entryKey, entryValue);
        });
        String[] keys = parameters.keySet().toArray(new String[]{});
        Arrays.sort(keys, String.CASE_INSENSITIVE_ORDER);
        StringBuilder buffer = new StringBuilder();
        for (String key : keys) {
            if (!key.equalsIgnoreCase(StandardClaimNames.SIGN)) {
                // The separator is added even when the value is null, so {a:1, b:null, c:3} yields
                // "A=1&&C=3", while {a:null, b:2} yields "B=2".
                if (!buffer.isEmpty()) {
                    buffer.append("&");
                }
                Object value = responseParameters.get(key);
                if (value != null) {
                    buffer.append(key.toUpperCase()).append("=").append(value.toString());
                }
            }
        }
        String signed = Hex.encodeHexString(sign(StringUtils.getBytesUtf8(buffer.toString())));
        // Overwrites any existing lower-case "sign" entry; a differently cased key such as "SIGN"
        // stays in the map alongside it.
        parameters.put("sign", signed);
        return Collections.unmodifiableMap(parameters);
    }
}
