/*
 * Base class for the mvc integration tests. It starts TestApplication on a random port and sends
 * real HTTP requests with a chosen Accept header, so the error handling can answer in HTML or
 * JSON. errorBody checks the marker header and the false success flag that error answers are
 * expected to carry, then returns the parsed JSON map.
 */
package org.ralmemex.web.mvc;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Starts TestApplication on a random port and sends real requests to it.
 */
@SpringBootTest(classes = TestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ApplicationTestSupport {

    protected static final String JSON = "application/json";

    protected static final String HTML = "text/html";

    @LocalServerPort
    private int port;

    protected HttpResponse<String> send(String method, String path, String accept) throws Exception {
        // Every method is sent without a body, including PUT and POST, because the tests look only
        // at how the method and path are treated.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .header("Accept", accept)
                .method(method, HttpRequest.BodyPublishers.noBody())
                .build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    protected HttpResponse<String> get(String path, String accept) throws Exception {
        return send("GET", path, accept);
    }

    /**
     * Reads an error body, checking what every error answer carries.
     */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object> errorBody(HttpResponse<String> response) throws Exception {
        // A missing or different source header fails the test before the body is parsed.
        assertThat(response.headers().firstValue("source")).hasValue("cattle");
        // Jackson maps JSON numbers that fit an int to Integer, which lets tests compare
        // error-code with int literals such as 1001.
        Map<String, Object> body = new ObjectMapper().readValue(response.body(), Map.class);
        assertThat(body).containsEntry("success", false);
        return body;
    }
}
