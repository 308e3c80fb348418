/*
 * Covers the registration endpoints: register an instance, read its three folders back by port,
 * and remove it with a PUT on the same path. It also checks that an instance is refused when one
 * of its folders is missing or when a folder is already used by another instance. Captured
 * standard output shows the watcher starting and stopping for the input folder.
 */
package com.dalveza;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.HttpMethod;

/**
 * Captures standard output so the tests can check the watcher's log lines.
 */
@ExtendWith(OutputCaptureExtension.class)
class RegistrationTest extends ConnectorTestBase {

    @Test
    void registersReadsAndRemovesAnInstance(CapturedOutput output) throws Exception {
        int port = newPort();
        Path in = newFolder("in");
        Path out = newFolder("out");
        Path err = newFolder("err");

        Map<?, ?> registered = register(port, in, out, err);
        assertThat(registered.get("success")).isEqualTo(true);
        assertThat(output.getOut()).contains("Adding a watcher location: " + in);

        Map<?, ?> locations = rest.getForObject("/registration/idsInstance/" + port, Map.class);
        assertThat(locations.get("success")).isEqualTo(true);
        assertThat(locations.get("inputLocation")).isEqualTo(in.toString());
        assertThat(locations.get("outputLocation")).isEqualTo(out.toString());
        assertThat(locations.get("errorLocation")).isEqualTo(err.toString());

        Map<?, ?> removed = remove(port);
        assertThat(removed.get("success")).isEqualTo(true);
        // Removal also stops the watcher on the instance's input folder.
        assertThat(output.getOut()).contains("Done watching input location: " + in);
        assertThat(rest.getForObject("/registration/idsInstance/" + port, Map.class).get("success")).isEqualTo(false);

        // A second removal of the same port fails and names the port.
        Map<?, ?> again = remove(port);
        assertThat(again.get("success")).isEqualTo(false);
        assertThat(again.get("message")).isEqualTo("Instance with port: " + port + " does not exist.");
    }

    @Test
    void refusesMissingFoldersAndFoldersOfAnotherInstance() throws Exception {
        int port = newPort();
        Path in = newFolder("in");
        Path out = newFolder("out");
        Path err = newFolder("err");

        // The missing error folder is refused before anything is stored, so the same port
        // registers successfully on the next line.
        Map<?, ?> missing = register(port, in, out, err.resolve("gone"));
        assertThat(missing.get("success")).isEqualTo(false);
        assertThat((String) missing.get("message")).startsWith("Error folder does not exist.");

        assertThat(register(port, in, out, err).get("success")).isEqualTo(true);
        // Reusing another instance's output folder is refused even with a fresh port and other
        // folders.
        Map<?, ?> taken = register(newPort(), newFolder("in"), out, newFolder("err"));
        assertThat(taken.get("success")).isEqualTo(false);
        assertThat((String) taken.get("message")).startsWith("Output  location already exists.");

        // Removes the instance so its folders and watcher do not outlive the test.
        assertThat(remove(port).get("success")).isEqualTo(true);
    }

    /**
     * Removal is a PUT on the instance's path with no body; its JSON answer is returned as a map.
     */
    private Map<?, ?> remove(int port) {
        return rest.exchange("/registration/idsInstance/" + port, HttpMethod.PUT, null, Map.class).getBody();
    }
}
