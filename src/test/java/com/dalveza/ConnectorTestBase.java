package com.dalveza;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * Runs the connector as it is started, on port 8486, with its home (the system property
 * jboss_home, set by the build) holding a copy of the programs in stubs/jboss and an empty font
 * cache and staging folder. The database is kept in memory, so each run starts empty.
 */
@SpringBootTest(webEnvironment = WebEnvironment.DEFINED_PORT,
        properties = "spring.datasource.url=jdbc:h2:mem:connector;NON_KEYWORDS=KEY,VALUE;DB_CLOSE_DELAY=-1")
public abstract class ConnectorTestBase {

    protected static final Path HOME = Paths.get(System.getProperty("jboss_home"));
    protected static final Path FONTS = HOME.resolve("standalone/fonts");
    protected static final Path STAGING = HOME.resolve("standalone/staging");
    private static final AtomicInteger NEXT_PORT = new AtomicInteger(18100);

    static {
        try {
            FileUtils.deleteDirectory(HOME.toFile());
            FileUtils.copyDirectory(Paths.get("stubs/jboss").toFile(), HOME.toFile(),
                    f -> !f.getName().equals("data"));
            Files.createDirectories(FONTS);
            Files.createDirectories(STAGING);
            HOME.toFile().listFiles(f -> f.isFile() && f.setExecutable(true));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Autowired
    protected TestRestTemplate rest;

    protected static int newPort() {
        return NEXT_PORT.getAndIncrement();
    }

    /**
     * Makes an empty folder for one test, outside the connector's home.
     */
    protected static Path newFolder(String name) throws IOException {
        Path root = Paths.get(System.getProperty("java.io.tmpdir"), "connector-tests");
        Files.createDirectories(root);
        return Files.createTempDirectory(root, name);
    }

    protected Map<?, ?> register(int port, Path in, Path out, Path err) {
        Map<String, Object> request = new HashMap<>();
        request.put("ip", "127.0.0.1");
        request.put("port", port);
        request.put("inputLocation", in.toString());
        request.put("outputLocation", out.toString());
        request.put("errorLocation", err.toString());
        return rest.postForObject("/registration/idsInstance", request, Map.class);
    }
}
