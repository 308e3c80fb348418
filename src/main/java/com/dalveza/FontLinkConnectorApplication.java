/*
 * Boots the Spring application after correcting the JDK's socket-option choice for a run whose
 * os.name claims a Mac on another system. It also supplies the executor that the input folder
 * watchers run on.
 */
package com.dalveza;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.core.task.SimpleAsyncTaskExecutor;
import org.springframework.util.ClassUtils;

/**
 * Starts the connector on port 8486. The system property jboss_home names the folder that holds
 * the staging folder, the font cache, the database and the external programs.
 */
@SpringBootApplication
public class FontLinkConnectorApplication {

    public static void main(String[] args) {
        // This must run before SpringApplication.run, because starting the web server makes the
        // first socket, and that fixes the choice.
        loadSocketOptionsOfThisSystem();
        SpringApplication.run(FontLinkConnectorApplication.class, args);
    }

    /**
     * The JDK picks its extended socket options by os.name the first time a socket is made, and
     * fails on a name whose options it lacks. A start that names a Mac to take the connector's Mac
     * branches (-Dos.name="Mac OS X") on another system gets the plain options instead.
     */
    static void loadSocketOptionsOfThisSystem() {
        String osName = System.getProperty("os.name");
        // Nothing is done on a real Mac, whose JDK has the Mac options class, or under any name
        // not starting with Mac.
        if (osName.startsWith("Mac") && !ClassUtils.isPresent("jdk.net.MacOSXSocketOptions", null)) {
            // An empty name matches no platform, so the choice falls to the plain options.
            System.setProperty("os.name", "");
            try {
                Class.forName("jdk.net.ExtendedSocketOptions");
            } catch (ClassNotFoundException e) {
                // A JDK without extended socket options has nothing to pick.
            } finally {
                // The name is restored in every case, so the connector's own code still sees the
                // name it was started with.
                System.setProperty("os.name", osName);
            }
        }
    }

    /**
     * Runs each input folder watcher on a thread of its own.
     */
    @Bean
    public SimpleAsyncTaskExecutor taskExecutor() {
        return new SimpleAsyncTaskExecutor("input-watcher-");
    }
}
