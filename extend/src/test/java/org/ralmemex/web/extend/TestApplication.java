/*
 * Boots an auto-configured web application for the rewrite tests and adds one endpoint whose fixed
 * reply lets a test tell that a request ended at /test/target.
 */
package org.ralmemex.web.extend;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.Import;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The application the tests start: the modules come in as auto-configurations.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
@Import(TestApplication.TargetController.class)
public class TestApplication {

    /**
     * Imported explicitly because nothing here enables component scanning, so without the import
     * no handler would exist at /test/target.
     */
    @RestController
    public static class TargetController {

        @GetMapping("/test/target")
        public String target() {
            return "target reached";
        }
    }
}
