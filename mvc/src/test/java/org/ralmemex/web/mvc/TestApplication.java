/*
 * Boots the auto-configured web application for the mvc tests. It adds one application exception
 * customizer, an argument resolver marked with MethodArgumentResolver, and a controller whose
 * endpoints each raise a different kind of error. Test classes assert on the codes and messages
 * below, so changing one here changes what they must expect.
 */
package org.ralmemex.web.mvc;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.ralmemex.exception.CommonResponseRuntimeException;
import org.ralmemex.exception.CommonRuntimeException;
import org.ralmemex.exception.web.ExceptionProcessCustomizer;
import org.ralmemex.exception.web.ExceptionProcessResponse;
import org.ralmemex.web.annotation.MethodArgumentResolver;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.core.MethodParameter;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.server.ResponseStatusException;

/**
 * The application the tests start: the modules come in as auto-configurations.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
@Import(TestApplication.TestController.class)
public class TestApplication {

    /**
     * An application customizer: IllegalStateException answers 409.
     */
    @Bean
    public ExceptionProcessCustomizer conflictProcessCustomizer() {
        // Matches IllegalStateException anywhere in the cause chain and answers 409 with the
        // cause's message after a prefix, so /test/conflict gives "conflict: busy".
        return new ExceptionProcessCustomizer() {
            @Override
            public Class<?> getType() {
                return IllegalStateException.class;
            }

            @Override
            public ExceptionProcessResponse customize(Throwable exception) {
                return new ExceptionProcessResponse(409, "conflict: " + exception.getMessage());
            }
        };
    }

    /**
     * A parameter type with no web binding of its own; only the resolver below supplies it.
     */
    public record Greeting(String text) {
    }

    /**
     * Neither imported nor declared as a bean here. The annotation alone is expected to bring it
     * into argument resolution, which the greeting test confirms.
     */
    @MethodArgumentResolver
    public static class GreetingArgumentResolver implements HandlerMethodArgumentResolver {

        @Override
        public boolean supportsParameter(MethodParameter parameter) {
            // Claims only Greeting parameters and leaves every other parameter to Spring's own
            // resolvers.
            return parameter.getParameterType() == Greeting.class;
        }

        @Override
        public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
                                      NativeWebRequest webRequest, WebDataBinderFactory binderFactory) {
            // Builds the text from the name query parameter. Without that parameter, getParameter
            // returns null and the text reads "hello null".
            return new Greeting("hello " + webRequest.getParameter("name"));
        }
    }

    @RestController
    @RequestMapping("/test")
    public static class TestController {

        @GetMapping("/greeting")
        public String greeting(Greeting greeting) {
            return greeting.text();
        }

        @GetMapping("/common")
        public String common() {
            // Code 1001 with no cause; the test expects it as error-code with no response key.
            throw new CommonRuntimeException(1001, "common failure");
        }

        @GetMapping("/response")
        public String response() {
            // Code 1002 plus a response text that should appear as the response field.
            throw new CommonResponseRuntimeException(1002, "response failure", "retry later");
        }

        @GetMapping("/wrapped")
        public String wrapped() {
            // An exception without a code wraps a coded one, so the handler has to search the
            // cause chain to report 1003.
            throw new RuntimeException("outer", new CommonRuntimeException(1003, "inner failure"));
        }

        @GetMapping("/status")
        public String status() {
            // Carries its own 404 status, which the error handling is expected to keep in both the
            // JSON and HTML cases.
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "no such thing");
        }

        @GetMapping("/conflict")
        public String conflict() {
            // IllegalStateException is only the cause here, so the customizer must look below the
            // outer exception to answer 409.
            throw new RuntimeException("outer", new IllegalStateException("busy"));
        }

        @GetMapping("/plain")
        public String plain() {
            // No code and no customizer match, so the answer is 500 with only this message.
            throw new RuntimeException("plain failure");
        }

        @GetMapping("/silent")
        public String silent() {
            // Thrown without a message, to check that the HTML page leaves its message placeholder
            // empty.
            throw new UnsupportedOperationException();
        }

        @GetMapping("/send/{status}")
        public void send(@PathVariable int status, HttpServletResponse response) throws IOException {
            // sendError skips the controller's exception handling and hands the request to the
            // error path. For example, /test/send/503 gives status 503 and the message "sent 503".
            response.sendError(status, "sent " + status);
        }
    }
}
