/*
 * Checks the HTML error pages by sending Accept text/html to endpoints that throw or send errors.
 * A status with its own page gets that page with the message filled in. A status without one gets
 * a default page. A page that cannot be loaded falls back to the JSON body. Errors raised by
 * sendError reach the same handling.
 */
package org.ralmemex.web.mvc;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class ErrorPageTest extends ApplicationTestSupport {

    @Test
    void htmlRequestGetsThePageOfItsStatusFilledIn() throws Exception {
        HttpResponse<String> response = get("/test/plain", HTML);
        assertThat(response.statusCode()).isEqualTo(500);
        assertThat(response.headers().firstValue("Content-Type")).hasValueSatisfying(type -> assertThat(type).startsWith("text/html"));
        // Besides the heading and the exception message, the page's other fixed lines must also
        // appear, showing the 500 page itself was rendered.
        assertThat(response.body()).contains("<h1>Server error</h1>", "<p>plain failure</p>",
                "<p>help desk</p>", "<p>no phone</p>");
    }

    @Test
    void exceptionWithoutMessageLeavesItsPlaceholderEmpty() throws Exception {
        HttpResponse<String> response = get("/test/silent", HTML);
        assertThat(response.statusCode()).isEqualTo(500);
        // UnsupportedOperationException has no message, so the message placeholder is expected to
        // be empty rather than the word null.
        assertThat(response.body()).contains("<h1>Server error</h1>", "<p></p>", "<p>help desk</p>");
    }

    @Test
    void statusWithoutPageGetsTheDefaultPage() throws Exception {
        HttpResponse<String> response = get("/test/conflict", HTML);
        assertThat(response.statusCode()).isEqualTo(409);
        // The customizer turns this request into 409, a status with no page of its own, so the
        // default page shows the customizer's message.
        assertThat(response.body()).contains("<h1>Error</h1>", "<p>conflict: busy</p>");
    }

    @Test
    void pageThatIsNotThereFallsBackToJson() throws Exception {
        HttpResponse<String> response = get("/test/status", HTML);
        assertThat(response.statusCode()).isEqualTo(404);
        // No page is served for this 404, so the answer is the JSON error body even though HTML
        // was asked for.
        assertThat((String) errorBody(response).get("message")).contains("no such thing");
    }

    @Test
    void sentErrorReachesTheErrorPathAndGetsItsPage() throws Exception {
        HttpResponse<String> response = get("/test/send/503", HTML);
        assertThat(response.statusCode()).isEqualTo(503);
        // An error raised by sendError, outside the controller's exception handling, still carries
        // the marker header.
        assertThat(response.headers().firstValue("source")).hasValue("cattle");
        assertThat(response.body()).contains("<h1>Error</h1>", "<p>sent 503</p>");
    }

    @Test
    void sentErrorAnswersJsonToAClientThatTakesNoHtml() throws Exception {
        HttpResponse<String> response = get("/test/send/503", JSON);
        assertThat(response.statusCode()).isEqualTo(503);
        assertThat(errorBody(response)).containsEntry("message", "sent 503");
    }
}
