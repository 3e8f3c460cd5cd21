/*
 * Writes exceptions as JSON error bodies and never reads them. The body always has "success":
 * false and "message". "error-code" is added when the exception type carries a code, and
 * "response" when a non-blank response text exists. A "source: cattle" header is set before the
 * body is serialised. Any Exception subtype is accepted.
 */
package org.ralmemex.web.converter.http;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.ralmemex.exception.CattleException;
import org.ralmemex.exception.CattleResponseException;
import org.ralmemex.web.security.CattleAuthenticationException;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.GenericHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

public class ExceptionHttpMessageConverter extends AbstractHttpMessageConverter<Exception> {

    private static final ParameterizedTypeReference<Map<String, Object>> STRING_OBJECT_MAP =
            new ParameterizedTypeReference<Map<String, Object>>() {
            };
    private final GenericHttpMessageConverter<Object> jsonMessageConverter = HttpMessageConverters.getJsonMessageConverter();

    public ExceptionHttpMessageConverter() {
        super(MediaType.APPLICATION_JSON, new MediaType("application", "*+json"));
    }

    @Override
    protected Exception readInternal(Class<? extends Exception> clazz, HttpInputMessage inputMessage)
            throws IOException, HttpMessageNotReadableException {
        // Reading is not supported; any attempt yields null instead of an exception object.
        return null;
    }

    @Override
    protected void writeInternal(Exception t, HttpOutputMessage outputMessage)
            throws IOException, HttpMessageNotWritableException {

        try {
            String message = t.getMessage();
            // Stays null for plain exceptions, and in that case the "error-code" key is left out.
            Integer code = null;
            String response = null;

            // The checks run in order and the first match wins, so an exception that matches more
            // than one type takes its code from the earliest branch.
            if (t instanceof CattleResponseException responseException) {
                code = responseException.getCode();
                response = responseException.getResponse();
            } else if (t instanceof CattleException cattleException) {
                code = cattleException.getCode();
            } else if (t instanceof CattleAuthenticationException authException) {
                code = authException.getCode();
            }
            // Example: a CattleException with code 7 and message "denied" becomes
            // {"success":false,"error-code":7,"message":"denied"}.
            Map<String, Object> exceptionResponseMap = new HashMap<>(3);
            exceptionResponseMap.put("success", false);
            if (code != null) {
                exceptionResponseMap.put("error-code", code);
            }
            // Stored even when null, so the key is always present.
            exceptionResponseMap.put("message", message);
            if (StringUtils.isNotBlank(response)) {
                exceptionResponseMap.put("response", response);
            }
            HttpHeaders headers = outputMessage.getHeaders();
            // Headers are set before the body is written, because headers generally cannot be
            // changed once output has started.
            headers.set("source", "cattle");
            this.jsonMessageConverter.write(exceptionResponseMap, STRING_OBJECT_MAP.getType(), MediaType.APPLICATION_JSON, outputMessage);
        } catch (Exception e) {
            throw new HttpMessageNotWritableException(e.getMessage(), e);
        }
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        return Exception.class.isAssignableFrom(clazz);
    }
}
