package com.dalveza;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.core.task.SimpleAsyncTaskExecutor;

/**
 * Starts the connector on port 8486. The system property jboss_home names the folder that holds
 * the staging folder, the font cache, the database and the external programs.
 */
@SpringBootApplication
public class FontLinkConnectorApplication {

    public static void main(String[] args) {
        SpringApplication.run(FontLinkConnectorApplication.class, args);
    }

    /**
     * Runs each input folder watcher on a thread of its own.
     */
    @Bean
    public SimpleAsyncTaskExecutor taskExecutor() {
        return new SimpleAsyncTaskExecutor("input-watcher-");
    }
}
