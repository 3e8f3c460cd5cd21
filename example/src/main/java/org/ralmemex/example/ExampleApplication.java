/*
 * Starts a Spring Boot application that holds no beans or logic of its own; every module arrives
 * through auto-configuration.
 */
package org.ralmemex.example;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 示例应用：仅启动 Spring Boot，各模块以自动配置方式加载
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }
}
