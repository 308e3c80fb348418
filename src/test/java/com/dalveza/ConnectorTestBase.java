package com.dalveza;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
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
            for (File program : HOME.toFile().listFiles(File::isFile)) {
                program.setExecutable(true);
            }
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

    /**
     * Writes a document whose XMP packet names each font as Font{id} of family Family{id}, in the
     * Adobe list and, unless unslugged, in the Dalveza list.
     */
    protected static Path writeDocument(Path file, boolean slugged, long... fontIds) throws IOException {
        StringBuilder xmp = new StringBuilder("\u0006\u0006binary header<?xpacket begin=\"\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>")
                .append("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">")
                .append("<rdf:Description xmlns:xmpTPg=\"http://ns.adobe.com/xap/1.0/t/pg/\" xmlns:stFnt=\"http://ns.adobe.com/xap/1.0/sType/Font#\"")
                .append(" xmlns:dfs=\"http://ns.dalveza.com/fontsense/1.0/\"><xmpTPg:Fonts><rdf:Bag>");
        for (long id : fontIds) {
            xmp.append("<rdf:li rdf:parseType=\"Resource\"><stFnt:fontName>Font").append(id)
                    .append("</stFnt:fontName><stFnt:fontFamily>Family").append(id).append("</stFnt:fontFamily></rdf:li>");
        }
        xmp.append("</rdf:Bag></xmpTPg:Fonts>");
        if (slugged) {
            xmp.append("<dfs:DalvezaFontSense>");
            for (long id : fontIds) {
                xmp.append("<dfs:Font><dfs:PostScriptName>Font").append(id).append("</dfs:PostScriptName><dfs:FontSense_1.2_Checksum>")
                        .append(id).append("</dfs:FontSense_1.2_Checksum></dfs:Font>");
            }
            xmp.append("</dfs:DalvezaFontSense>");
        }
        xmp.append("</rdf:Description></rdf:RDF></x:xmpmeta><?xpacket end=\"w\"?>trailer");
        Files.createDirectories(file.getParent());
        return Files.write(file, xmp.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Writes a font package as the orchestrator delivers it: the font file named by its id and its
     * properties (with no encoding entry when encoding is null).
     */
    protected static void writeFontPackage(Path folder, long id, String encoding, byte[] data) throws IOException {
        Files.createDirectories(folder);
        Files.write(folder.resolve(String.valueOf(id)), data);
        Files.write(folder.resolve(id + ".properties"), ("fontsense_id=" + id + "\npostscript_name=Font" + id
                + "\nplatform=XPLATFORM\ndesired_file_name=Font" + id + ".otf\n" + (encoding == null ? "" : "encoding=" + encoding + "\n"))
                .getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Starts the orchestrator stand-in of stubs/orchestrator on 127.0.0.1:8485, as the README
     * does, and waits until it listens.
     */
    protected static Process startOrchestrator(Path library, String... registeredWidgets) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/orchestrator/Orchestrator.java", library.toString()));
        command.addAll(Arrays.asList(registeredWidgets));
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/orchestrator.log"))).start();
        for (int attempt = 0; attempt < 150; attempt++) {
            try (Socket socket = new Socket("127.0.0.1", 8485)) {
                return process;
            } catch (IOException notYet) {
                Thread.sleep(200);
            }
        }
        process.destroyForcibly();
        throw new IllegalStateException("The orchestrator stand-in did not start");
    }

    protected static void stop(Process orchestrator) throws InterruptedException {
        orchestrator.destroy();
        orchestrator.waitFor();
    }

    protected static Map<String, Object> instanceRequest(int port, Path in, Path out, Path err) {
        Map<String, Object> request = new HashMap<>();
        request.put("ip", "127.0.0.1");
        request.put("port", port);
        request.put("inputLocation", in.toString());
        request.put("outputLocation", out.toString());
        request.put("errorLocation", err.toString());
        return request;
    }

    protected Map<?, ?> register(int port, Path in, Path out, Path err) {
        return rest.postForObject("/registration/idsInstance", instanceRequest(port, in, out, err), Map.class);
    }

    protected static Map<String, Object> activationRequest(String name, Path in, String documentPath, int port) {
        Map<String, Object> request = new HashMap<>();
        request.put("name", name);
        request.put("inputPath", in.toString());
        request.put("documentPath", documentPath);
        request.put("port", port);
        return request;
    }
}
