/*
 * Finds classes that carry a given annotation. It scans the auto-configuration packages of the
 * current context with Spring's classpath scanner and loads each match with the context's class
 * loader. It needs SpringContext to be initialized and at least one auto-configuration package to
 * be registered.
 */
package org.ralmemex.aop.reflections;

import java.lang.annotation.Annotation;
import java.util.LinkedHashSet;
import java.util.Set;

import org.ralmemex.aop.context.SpringContext;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.boot.autoconfigure.AutoConfigurationPackages;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.util.ClassUtils;

/**
 * 反射索引：在应用的自动配置包（@SpringBootApplication 所在包）中查找类
 */
public final class ReflectionsFactory {

    private ReflectionsFactory() {
    }

    /**
     * @param annotation 注解
     * @return 标注了该注解的类
     */
    public static Set<Class<?>> getTypesAnnotatedWith(Class<? extends Annotation> annotation) {
        // SpringContext.get() returns null before initialize has run, so calling this earlier ends
        // in a NullPointerException.
        ApplicationContext applicationContext = SpringContext.get().getApplicationContext();
        ClassPathScanningCandidateComponentProvider scanner =
                new ClassPathScanningCandidateComponentProvider(false, applicationContext.getEnvironment());
        scanner.setResourceLoader(applicationContext);
        scanner.addIncludeFilter(new AnnotationTypeFilter(annotation));

        Set<Class<?>> types = new LinkedHashSet<>();
        // AutoConfigurationPackages.get throws IllegalStateException when no package was
        // registered, as in a context without @EnableAutoConfiguration or @SpringBootApplication.
        for (String basePackage : AutoConfigurationPackages.get(applicationContext.getAutowireCapableBeanFactory())) {
            // The scanner's default candidate check returns concrete top-level or static nested
            // classes, so interfaces and most abstract classes are not found even when they carry
            // the annotation.
            for (BeanDefinition candidate : scanner.findCandidateComponents(basePackage)) {
                // Loading a class can fail with IllegalArgumentException from resolveClassName,
                // which propagates to the caller.
                types.add(ClassUtils.resolveClassName(candidate.getBeanClassName(), applicationContext.getClassLoader()));
            }
        }
        return types;
    }
}
