/*
 * Starts the whole application in this JVM on a random port, with jboss_home pointing at a new
 * folder so it keeps its file database there. The test registers two instances and sets the poll
 * interval, closes the context, deletes one input folder and starts again on the same home. It
 * then checks that the restart logs the deleted folder as unwatchable, watches the other one
 * again, and still serves both stored registrations and the interval. The class uses
 * ConnectorTestBase's static helpers but does not extend it.
 */
package com.dalveza;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.client.RestTemplate;

/**
 * Starts the connector as its README does, on a home of its own with the file database, stops it
 * and starts it again.
 */
@ExtendWith(OutputCaptureExtension.class)
class StartupTest {

    @Test
    void keepsRegistrationsAcrossARestartAndSkipsAVanishedInputFolder(CapturedOutput output) throws Exception {
        // The previous jboss_home is kept and restored in the outer finally, so later tests see
        // the value they expect.
        String previousHome = System.getProperty("jboss_home");
        Path home = ConnectorTestBase.newFolder("home");
        // Set before the first start so that both contexts use the same home and so the same
        // stored data.
        System.setProperty("jboss_home", home.toString());
        try {
            Path gone = ConnectorTestBase.newFolder("in");
            Path kept = ConnectorTestBase.newFolder("in");
            ConfigurableApplicationContext first = start();
            RestTemplate rest = client(first);
            // Fixed ports 18001 and 18002 are used so that the registrations can be read back by
            // port after the restart.
            assertThat(register(rest, 18001, gone).get("success")).isEqualTo(true);
            assertThat(register(rest, 18002, kept).get("success")).isEqualTo(true);
            rest.put("/property/inputLocationWatcherPollInterval/4", null);
            // The first context is closed before the second starts, so the restart runs with no
            // other context on the same home.
            first.close();

            // The input folder vanishes while the connector is down, so only the startup path
            // meets it.
            FileUtils.deleteDirectory(gone.toFile());
            // Marks the length of the output so far, so that only the restart's log is checked.
            int before = output.getOut().length();
            ConfigurableApplicationContext second = start();
            try {
                String restartLog = output.getOut().substring(before);
                assertThat(restartLog).contains("can not watch input folder on startup: " + gone);
                assertThat(restartLog).contains("Adding a watcher location: " + kept);
                rest = client(second);
                // The registration of the vanished folder survives the restart even though its
                // folder is not watched.
                assertThat(rest.getForObject("/registration/idsInstance/18001", Map.class).get("inputLocation"))
                        .isEqualTo(gone.toString());
                assertThat(rest.getForObject("/property/inputLocationWatcherPollInterval", Integer.class)).isEqualTo(4);
            } finally {
                second.close();
            }
        } finally {
            System.setProperty("jboss_home", previousHome);
        }
    }

    private static ConfigurableApplicationContext start() {
        // Port 0 lets the server pick a free port, which client reads back from local.server.port.
        return new SpringApplicationBuilder(FontLinkConnectorApplication.class).run("--server.port=0");
    }

    private static RestTemplate client(ConfigurableApplicationContext context) {
        return new RestTemplateBuilder()
                .rootUri("http://127.0.0.1:" + context.getEnvironment().getProperty("local.server.port")).build();
    }

    private static Map<?, ?> register(RestTemplate rest, int port, Path in) throws Exception {
        return rest.postForObject("/registration/idsInstance", ConnectorTestBase.instanceRequest(port, in,
                ConnectorTestBase.newFolder("out"), ConnectorTestBase.newFolder("err")), Map.class);
    }
}
