/*
 * Renders an HTML resource as a page by reading it in a resolved charset and cutting off anything
 * before a lowercase doctype marker. It then fills ${name:default} placeholders from the model, or
 * from environment properties for names the model lacks. The result is written through a caching
 * response wrapper with no-cache headers, and the buffered body is then copied out to the real
 * response.
 */
package org.ralmemex.web.mvc.view;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.ralmemex.aop.context.SpringContext;
import org.ralmemex.aop.resource.Resource;
import org.ralmemex.utils.auxiliary.StreamUtils;
import org.ralmemex.utils.auxiliary.StringTemplate;
import org.springframework.web.servlet.View;
import org.springframework.web.util.ContentCachingResponseWrapper;

public class HtmlPageView implements View {

    /**
     * Optional charset override; when null, render falls back to the request encoding and then to
     * ISO-8859-1.
     */
    private String encodingScheme;

    private Resource resource;

    public HtmlPageView(Resource resource) {
        this.resource = resource;
    }


    public void setEncodingScheme(String encodingScheme) {
        this.encodingScheme = encodingScheme;
    }

    @Override
    public void render(Map<String, ?> model, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The same resolved charset both decodes the resource and labels the response content
        // type.
        String enc = this.encodingScheme;
        if (enc == null) {
            enc = request.getCharacterEncoding();
        }
        if (enc == null) {
            enc = "ISO-8859-1";
        }

        String htmlContent;
        try (InputStream is = resource.getInputStream()) {
            htmlContent = StreamUtils.inputStream2String(is, enc);
        }

        if (StringUtils.isNotEmpty(htmlContent)) {
            // The match is case-sensitive, so only the exact lowercase marker is found; content
            // without it is kept whole.
            int pos = htmlContent.indexOf("<!doctype html>");
            if (pos >= 0) {
                htmlContent = htmlContent.substring(pos);
            }
        }

        // Each captured variable is the text between the braces, so ${title:Home} yields
        // "title:Home".
        StringTemplate st = new StringTemplate(htmlContent, "\\$\\{([^\\}]*)\\}");
        Arrays.stream(st.getVariables()).forEach(variable -> {
            if (StringUtils.isNotBlank(variable)) {
                // Splits at the first colon only: "title:a:b" gives the name title and the default
                // "a:b", and a variable with no colon gets a null default.
                String[] variableArray = StringUtils.splitByWholeSeparator(variable, ":", 2);
                String variableName = StringUtils.trim(variableArray[0]);
                String variableDefault = variableArray.length > 1 ? StringUtils.trim(variableArray[1]) : null;

                String variableValue;
                // A present model key wins even when its value is null, which then falls back to
                // the default.
                if (model.containsKey(variableName)) {
                    variableValue = Objects.toString(model.get(variableName), variableDefault);
                } else {
                    variableValue = SpringContext.get().getEnvironment().getProperty(variableName, variableDefault);
                }

                // Keyed by the raw captured text, including any default part.
                st.setVariable(variable, variableValue);
            }
        });

        // 设置好字符编码和内容类型，程序员只需考虑内容输出即可
        ContentCachingResponseWrapper responseWrapper = new ContentCachingResponseWrapper(response);
        responseWrapper.setCharacterEncoding(enc);
        responseWrapper.setContentType("text/html;charset=" + enc);


        // 禁用客户端缓存
        responseWrapper.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        responseWrapper.setHeader("Pragma", "no-cache");
        // An Expires date of epoch zero marks the page as already stale.
        responseWrapper.setDateHeader("Expires", 0);

        // This writer fills the wrapper's buffer rather than writing to the client directly.
        try (PrintWriter printWriter = responseWrapper.getWriter()) {
            printWriter.write(st.getParseResult());
        }

        // 必须手动copy到Response中
        responseWrapper.copyBodyToResponse();
    }

}
