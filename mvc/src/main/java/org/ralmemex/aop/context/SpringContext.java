/*
 * Keeps a static handle to the application context so that code without injection can reach the
 * context, its environment and the resource loader bean. Spring sets the handle through initialize
 * before the context refreshes. get returns null until initialize has run. The environment is
 * usable from then on, but getClassResourceLoader needs a context that can already hand out beans.
 */
package org.ralmemex.aop.context;

import org.ralmemex.aop.resource.ResourceLoaderEnhancer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.Environment;

/**
 * 当前 Spring 上下文。作为 ApplicationContextInitializer 在 META-INF/spring.factories 中登记，
 * 应用上下文刷新之前即可通过 get() 取得
 */
public class SpringContext implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    /**
     * volatile, so a thread that reads this handle also sees the applicationContext field written
     * before it was published.
     */
    private static volatile SpringContext current;

    private ApplicationContext applicationContext;

    /**
     * @return 当前 Spring 上下文，尚未初始化时为 null
     */
    public static SpringContext get() {
        return current;
    }

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
        // Assigned after the field above, so the volatile write publishes a fully set instance.
        // Each later initialize call replaces the handle, so the context initialized last wins.
        current = this;
    }

    public ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    public Environment getEnvironment() {
        return applicationContext.getEnvironment();
    }

    /**
     * @return 应用注册的资源加载器
     */
    public ResourceLoaderEnhancer getClassResourceLoader() {
        // Looks the loader up by type, so exactly one bean of this type must exist.
        return applicationContext.getBean(ResourceLoaderEnhancer.class);
    }
}
