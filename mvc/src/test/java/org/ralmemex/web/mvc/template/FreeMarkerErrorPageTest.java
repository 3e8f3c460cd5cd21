/*
 * Points the static and template locations at the freemarker classpath folder and maps status 500
 * to /error/500. It then checks that an HTML request to a failing endpoint gets the page rendered
 * by FreeMarker, with the exception message filled in.
 */
package org.ralmemex.web.mvc.template;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;
import org.ralmemex.web.mvc.ApplicationTestSupport;
import org.springframework.test.context.TestPropertySource;

/**
 * Runs in a JVM of its own with FreeMarker on the class path and no suffix configured.
 */
@TestPropertySource(properties = {
        "cattle.web.static-resources[0].directory-locations=classpath:/freemarker/",
        "cattle.web.template-resource.directory-location=classpath:/freemarker/",
        "cattle.web.error-page.status-code-pages.500=/error/500",
})
class FreeMarkerErrorPageTest extends ApplicationTestSupport {

    @Test
    void errorPageIsRenderedByFreeMarker() throws Exception {
        HttpResponse<String> response = get("/test/plain", HTML);
        assertThat(response.statusCode()).isEqualTo(500);
        // The FreeMarker heading shows that the template was rendered, not a default page.
        assertThat(response.body()).contains("<h1>FreeMarker error</h1>", "<p>plain failure</p>");
    }
}
