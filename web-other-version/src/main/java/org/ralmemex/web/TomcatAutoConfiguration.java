package org.ralmemex.web;

import org.apache.catalina.startup.Tomcat;
import org.apache.coyote.UpgradeProtocol;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.PropertySource;

/**
 * Http Server Configuration for Cattle Framework
 *
 */

@AutoConfiguration
@ConditionalOnClass({Tomcat.class, UpgradeProtocol.class})
@PropertySource("classpath:/org/ralmemex/web/tomcat.properties")
public class TomcatAutoConfiguration {
}
