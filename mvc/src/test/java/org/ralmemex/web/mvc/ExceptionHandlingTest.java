/*
 * Checks the JSON error answers for each kind of exception the test controller throws. Coded
 * exceptions give error-code and message, and the response variant adds response. A code is found
 * through the cause chain. Plain exceptions give only their message. Status exceptions keep their
 * status. An application customizer sets both status and message.
 */
package org.ralmemex.web.mvc;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpResponse;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ExceptionHandlingTest extends ApplicationTestSupport {

    @Test
    void frameworkExceptionAnswersJsonWithErrorCode() throws Exception {
        HttpResponse<String> response = get("/test/common", JSON);
        assertThat(response.statusCode()).isEqualTo(500);
        // Without a response text, the key is expected to be absent rather than present with null.
        assertThat(errorBody(response)).containsEntry("error-code", 1001)
                .containsEntry("message", "common failure")
                .doesNotContainKey("response");
    }

    @Test
    void responseExceptionAddsResponse() throws Exception {
        HttpResponse<String> response = get("/test/response", JSON);
        assertThat(response.statusCode()).isEqualTo(500);
        assertThat(errorBody(response)).containsEntry("error-code", 1002)
                .containsEntry("message", "response failure")
                .containsEntry("response", "retry later");
    }

    @Test
    void frameworkExceptionIsFoundThroughTheCauseChain() throws Exception {
        Map<String, Object> body = errorBody(get("/test/wrapped", JSON));
        // The outer exception's message is outer, but the answer takes code and message from the
        // coded exception it wraps.
        assertThat(body).containsEntry("error-code", 1003).containsEntry("message", "inner failure");
    }

    @Test
    void plainExceptionAnswersItsMessageWithoutErrorCode() throws Exception {
        HttpResponse<String> response = get("/test/plain", JSON);
        assertThat(response.statusCode()).isEqualTo(500);
        assertThat(errorBody(response)).containsEntry("message", "plain failure").doesNotContainKey("error-code");
    }

    @Test
    void errorResponseExceptionsKeepTheirStatus() throws Exception {
        HttpResponse<String> response = get("/test/status", JSON);
        assertThat(response.statusCode()).isEqualTo(404);
        assertThat((String) errorBody(response).get("message")).contains("no such thing");

        // A path with no handler must also get the common JSON error body, with status 404.
        HttpResponse<String> noResource = get("/test/nothing-here", JSON);
        assertThat(noResource.statusCode()).isEqualTo(404);
        errorBody(noResource);
    }

    @Test
    void applicationCustomizerSetsStatusAndMessageForACause() throws Exception {
        HttpResponse<String> response = get("/test/conflict", JSON);
        assertThat(response.statusCode()).isEqualTo(409);
        // The message joins the customizer's prefix with the cause's message busy. No error-code
        // appears because no coded exception is in the chain.
        assertThat(errorBody(response)).containsEntry("message", "conflict: busy").doesNotContainKey("error-code");
    }
}
