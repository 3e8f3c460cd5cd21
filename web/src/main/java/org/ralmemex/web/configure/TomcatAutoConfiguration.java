package org.ralmemex.web.configure;

import org.apache.catalina.startup.Tomcat;
import org.apache.coyote.UpgradeProtocol;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.PropertySource;

/**
 * Tomcat 自动配置，存在 Tomcat 时加载 tomcat.properties 属性配置
 */
@AutoConfiguration
@ConditionalOnClass({ Tomcat.class, UpgradeProtocol.class })
@PropertySource("classpath:/org/ralmemex/web/configure/tomcat.properties")
public class TomcatAutoConfiguration
{

}
