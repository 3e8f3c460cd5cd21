/*
 * Converts JSON bodies to and from claim objects. A read parses the body into a String-to-Object
 * map with the shared JSON converter and passes it to the subclass's converter. A write takes the
 * claims map, passes it through processResponseParameters, and serialises the result as JSON. Any
 * failure on either path is rethrown as Spring's not-readable or not-writable exception.
 */
package org.ralmemex.web.converter.http;

import java.io.IOException;
import java.util.Map;

import org.ralmemex.web.common.ClaimAccessor;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.convert.converter.Converter;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.GenericHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

public abstract class AbstractClaimsHttpMessageConverter<T extends ClaimAccessor> extends AbstractHttpMessageConverter<ClaimAccessor> {

    /**
     * The type token lets the generic JSON converter build a Map<String, Object> rather than some
     * other type.
     */
    private static final ParameterizedTypeReference<Map<String, Object>> STRING_OBJECT_MAP =
            new ParameterizedTypeReference<Map<String, Object>>() {
            };
    private final GenericHttpMessageConverter<Object> jsonMessageConverter = HttpMessageConverters.getJsonMessageConverter();

    private Converter<Map<String, Object>, T> converter;
    /**
     * By default the outgoing body is the accessor's claims map.
     */
    private Converter<T, Map<String, Object>> parametersConverter = ClaimAccessor::getClaims;

    public AbstractClaimsHttpMessageConverter(Converter<Map<String, Object>, T> converter) {
        super(MediaType.APPLICATION_JSON, new MediaType("application", "*+json"));
        this.converter = converter;
    }

    @Override
    protected ClaimAccessor readInternal(Class<? extends ClaimAccessor> clazz, HttpInputMessage inputMessage)
            throws IOException, HttpMessageNotReadableException {
        try {
            // No context class is passed, so the map type alone decides deserialisation.
            @SuppressWarnings("unchecked")
            Map<String, Object> parameters = (Map<String, Object>) this.jsonMessageConverter.read(STRING_OBJECT_MAP.getType(), null, inputMessage);
            return this.converter.convert(parameters);
        } catch (Exception e) {
            throw new HttpMessageNotReadableException(e.getMessage(), e, inputMessage);
        }
    }

    @Override
    protected void writeInternal(ClaimAccessor t, HttpOutputMessage outputMessage)
            throws IOException, HttpMessageNotWritableException {

        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> responseParameters = this.parametersConverter.convert((T) t);
            responseParameters = processResponseParameters(responseParameters);
            // Always writes with application/json as the media type, even when the negotiated type
            // was a +json variant.
            this.jsonMessageConverter.write(responseParameters, STRING_OBJECT_MAP.getType(), MediaType.APPLICATION_JSON, outputMessage);
        } catch (Exception e) {
            throw new HttpMessageNotWritableException(e.getMessage(), e);
        }
    }

    /**
     * Hook for subclasses; the base version returns the map unchanged.
     */
    protected Map<String, Object> processResponseParameters(Map<String, Object> responseParameters) {
        return responseParameters;
    }
}
