/*
 * Starts two servers on random ports and checks their URL rewriting through real HTTP calls. One
 * server uses the rules from the rewrite conf file. The other sets mod_rewrite lines and a status
 * path in its properties. The tests check that rules forward and redirect, that the property lines
 * replace the conf file, and that the status page is served. Both nested classes share the static
 * get helper.
 */
package org.ralmemex.web.extend;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;

class WebUrlRewriteAutoConfigurationTest {

    /**
     * Builds a new JDK HttpClient on each call. Its default redirect policy follows no redirects,
     * which is why a 302 and its Location header reach the assertions.
     */
    static HttpResponse<String> get(int port, String path) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    @Nested
    @SpringBootTest(classes = TestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
    class ConfFile {

        @LocalServerPort
        int port;

        @Test
        void rulesOfTheConfFileForwardAndRedirect() throws Exception {
            // A forward happens on the server side, so the client sees status 200 and the target's
            // body for the old path.
            HttpResponse<String> forwarded = get(port, "/test/old");
            assertThat(forwarded.statusCode()).isEqualTo(200);
            assertThat(forwarded.body()).isEqualTo("target reached");

            HttpResponse<String> redirected = get(port, "/test/moved");
            assertThat(redirected.statusCode()).isEqualTo(302);
            // Only the end of Location is compared, because any scheme, host and port in front of
            // it depend on the random port.
            assertThat(redirected.headers().firstValue("Location")).hasValueSatisfying(
                    location -> assertThat(location).endsWith("/test/target"));
        }
    }

    @Nested
    @SpringBootTest(classes = TestApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
            properties = {
                    "cattle.web.urlrewrite.mod-rewrite-conf=RewriteRule ^/test/legacy$ /test/target [L]",
                    "cattle.web.urlrewrite.status-path=/test/rewrite-status",
            })
    class ModRewriteConf {

        @LocalServerPort
        int port;

        @Test
        void modRewriteLinesReplaceTheConfFile() throws Exception {
            HttpResponse<String> forwarded = get(port, "/test/legacy");
            assertThat(forwarded.statusCode()).isEqualTo(200);
            assertThat(forwarded.body()).isEqualTo("target reached");

            // /test/old is forwarded in the other context. Here no rule and no handler match it,
            // so a 404 shows the conf file rules were not loaded.
            assertThat(get(port, "/test/old").statusCode()).isEqualTo(404);
        }

        @Test
        void statusPageIsServedAtTheStatusPath() throws Exception {
            HttpResponse<String> status = get(port, "/test/rewrite-status");
            assertThat(status.statusCode()).isEqualTo(200);
            // The status page body is only checked to contain a marker string rather than compared
            // in full.
            assertThat(status.body()).contains("UrlRewriteFilter");
        }
    }
}
