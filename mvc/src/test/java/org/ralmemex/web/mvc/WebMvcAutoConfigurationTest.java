/*
 * Checks several of the mvc module's behaviours through real requests. Static files are served
 * with the configured Cache-Control. The annotated argument resolver supplies parameters. Paths
 * excluded from security sit beside protected ones. A firewall limits the HTTP methods.
 */
package org.ralmemex.web.mvc;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

class WebMvcAutoConfigurationTest extends ApplicationTestSupport {

    @Test
    void servesStaticResourcesWithCacheControl() throws Exception {
        HttpResponse<String> response = get("/hello.txt", "*/*");
        assertThat(response.statusCode()).isEqualTo(200);
        assertThat(response.body()).isEqualTo("static text\n");
        assertThat(response.headers().firstValue("Cache-Control"))
                .hasValue("max-age=3600, must-revalidate, no-transform, public, private");

        HttpResponse<String> noStore = get("/fresh/hello.txt", "*/*");
        assertThat(noStore.statusCode()).isEqualTo(200);
        assertThat(noStore.headers().firstValue("Cache-Control")).hasValue("no-store");
    }

    @Test
    void resolvesParametersWithAnnotatedArgumentResolver() throws Exception {
        HttpResponse<String> response = get("/test/greeting?name=cattle", "*/*");
        assertThat(response.statusCode()).isEqualTo(200);
        // "hello cattle" shows that GreetingArgumentResolver built the Greeting from the name
        // parameter.
        assertThat(response.body()).isEqualTo("hello cattle");
    }

    @Test
    void ignoredPathsSkipSecurityAndOtherPathsStayProtected() throws Exception {
        assertThat(get("/test/greeting?name=x", "*/*").statusCode()).isEqualTo(200);

        HttpResponse<String> protectedPath = get("/private", "*/*");
        // A protected path answers 401, and that answer still carries the marker header.
        assertThat(protectedPath.statusCode()).isEqualTo(401);
        assertThat(protectedPath.headers().firstValue("source")).hasValue("cattle");
    }

    @Test
    void firewallRefusesMethodsOutsideTheAllowedOnes() throws Exception {
        // PUT is refused with 400 as a method outside the allowed ones. POST only has to avoid
        // 400, since it may still fail for other reasons, as no POST mapping exists.
        assertThat(send("PUT", "/test/greeting?name=x", "*/*").statusCode()).isEqualTo(400);
        assertThat(send("POST", "/test/greeting?name=x", "*/*").statusCode()).isNotEqualTo(400);
    }
}
