package com.dalveza;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * The jobs that cross to the orchestrator, with its stand-in started from stubs/orchestrator on a
 * font library of the test's own, registering no connector.
 */
class OrchestratorTest extends ConnectorTestBase {

    private static Path library;
    private static Process orchestrator;

    @BeforeAll
    static void startOrchestrator() throws Exception {
        library = newFolder("library");
        // Writes packages 601 to 605, each holding the text "library font <id>", which the tests
        // compare against the fonts they get back.
        for (long id = 601; id <= 605; id++) {
            writeFontPackage(library.resolve(String.valueOf(id)), id, "base64", ("library font " + id).getBytes(StandardCharsets.UTF_8));
        }
        // A package may hold files in sub-folders, zipped with no entries for the folders.
        Files.createDirectories(library.resolve("601/extra"));
        // A one-byte file in a sub-folder of 601; the first test checks that it reaches the cache,
        // which shows sub-folders survive the zip although it has no folder entries.
        Files.write(library.resolve("601/extra/notes"), new byte[] {1});
        orchestrator = startOrchestrator(library);
    }

    @AfterAll
    static void stopOrchestrator() throws Exception {
        stop(orchestrator);
    }

    @Test
    void stagedActivationFetchesFontsMissingFromTheCache() throws Exception {
        // Set long, unlike the 1 used where the watcher is meant to act, so the input-folder
        // watcher does not take a.indd or b.indd away while they are activated by request.
        rest.put("/property/inputLocationWatcherPollInterval/600", null);
        int port = newPort();
        Path in = newFolder("in");
        Path out = newFolder("out");
        Path err = newFolder("err");
        assertThat(register(port, in, out, err).get("success")).isEqualTo(true);
        writeDocument(in.resolve("a.indd"), true, 601, 602);

        Map<?, ?> fetched = rest.postForObject("/fontActivation/document", activationRequest("a.indd", in, "", port), Map.class);

        assertThat(fetched.get("success")).isEqualTo(true);
        // Font 601 is unpacked into the shared cache under its id, its sub-folder kept.
        assertThat(FONTS.resolve("601/601")).hasContent("library font 601");
        assertThat(FONTS.resolve("601/extra/notes")).exists();
        // documentPath in the answer points at the activated copy; its fonts go into a "Document
        // fonts" folder beside it, named Font<id>_<id>, so 602 becomes Font602_602.
        Path fonts = Path.of((String) fetched.get("documentPath")).resolve("Document fonts");
        assertThat(fonts.resolve("Font602_602")).hasContent("library font 602");

        writeDocument(in.resolve("b.indd"), true, 601, 8_888_888);
        Map<?, ?> unknown = rest.postForObject("/fontActivation/document", activationRequest("b.indd", in, "", port), Map.class);
        assertThat(unknown.get("success")).isEqualTo(false);
        assertThat(((Map<?, ?>) unknown.get("fontsInError")).values())
                .hasToString("[Font8888888:  FAILED: font 8888888 is not in the font library.]");
    }

    @Test
    void fontLinkActivatesAFileInPlaceThroughTheOrchestrator() throws Exception {
        Path folder = newFolder("inplace");
        Path document = writeDocument(folder.resolve("a.indd"), true, 603);
        writeDocument(folder.resolve("links/b.indd"), true, 604);

        ResponseEntity<String> done = fontLink(document.toString(), "127.0.0.1:8485");

        assertThat(done.getStatusCode()).isEqualTo(HttpStatus.OK);
        assertThat(folder.resolve("Document fonts/Font603_603")).hasContent("library font 603");
        // The second document, in the links sub-folder, gets its own "Document fonts" folder
        // beside it.
        assertThat(folder.resolve("links/Document fonts/Font604_604")).hasContent("library font 604");

        ResponseEntity<String> missing = fontLink(folder.resolve("none.indd").toString(), "127.0.0.1:8485");
        assertThat(missing.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(missing.getBody()).isEqualTo("File not found at path : " + folder.resolve("none.indd"));
        // An address with no ":port" part is answered with 404, the same status as a missing file,
        // and only the body tells the two cases apart.
        ResponseEntity<String> noPort = fontLink(document.toString(), "127.0.0.1");
        assertThat(noPort.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(noPort.getBody()).isEqualTo("Incorrectly formatted orchestrator address: 127.0.0.1");
    }

    @Test
    void inPlaceRequestInXmlFetchesFontsThroughItsWidgetPort() throws Exception {
        Path folder = newFolder("inplace");
        writeDocument(folder.resolve("a.indd"), true, 606);
        writeFontPackage(library.resolve("606"), 606, "base64", "library font 606".getBytes(StandardCharsets.UTF_8));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_XML);
        String request = "<inPlaceActivationRequest><name>a.indd</name><inputPath>" + folder + "</inputPath><widgetPort>8486</widgetPort>"
                + "<orchestratorIp>127.0.0.1</orchestratorIp><orchestratorPort>8485</orchestratorPort></inPlaceActivationRequest>";

        Map<?, ?> response = rest.postForObject("/inPlaceFontActivation/document", new HttpEntity<>(request, headers), Map.class);

        assertThat(response.get("success")).isEqualTo(true);
        assertThat(folder.resolve("Document fonts/Font606_606")).hasContent("library font 606");
    }

    @Test
    void documentsDroppedIntoAnInputFolderAreActivatedThroughTheOrchestrator() throws Exception {
        // A one-unit poll interval lets the watcher pick up the dropped documents within the
        // 60-second wait below.
        rest.put("/property/inputLocationWatcherPollInterval/1", null);
        Path in = newFolder("in");
        Path out = newFolder("out");
        assertThat(register(newPort(), in, out, newFolder("err")).get("success")).isEqualTo(true);

        // Documents are written in a drafts folder and moved in whole, so the watcher never sees a
        // half-written file; the job folder is moved atomically with its nested document.
        Path drafts = newFolder("drafts");
        Files.move(writeDocument(drafts.resolve("top.indd"), true, 605), in.resolve("top.indd"));
        writeDocument(drafts.resolve("job/nested.indd"), true, 605);
        Files.move(drafts.resolve("job"), in.resolve("job"), StandardCopyOption.ATOMIC_MOVE);

        // Polls every 250 ms for up to 60 seconds until the output folder holds two entries, one
        // per job.
        long deadline = System.currentTimeMillis() + 60_000;
        while (out.toFile().list().length < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(250);
        }
        assertThat(out.toFile().list()).hasSize(2);
        // Each job gets its own output entry: one holds the top-level document's fonts, the other
        // keeps the job folder with its own "Document fonts".
        assertThat(out.toFile().listFiles(job -> new File(job, "Document fonts/Font605_605").exists())).hasSize(1);
        assertThat(out.toFile().listFiles(job -> new File(job, "job/Document fonts/Font605_605").exists())).hasSize(1);
        // Both jobs are taken out of the input folder once handled.
        assertThat(in).isEmptyDirectory();
    }

    @Test
    void anotherAddressReplacesAnOrchestratorThatDoesNotHoldTheConnectorOrCannotBeReached() throws Exception {
        Path in = newFolder("in");
        Path out = newFolder("out");
        Path err = newFolder("err");
        assertThat(register(newPort(), in, out, err).get("success")).isEqualTo(true);

        // The stand-in at 127.0.0.1 holds no connector, so 127.0.0.2 takes its place ...
        Map<?, ?> fromElsewhere = from("127.0.0.2").postForObject("http://127.0.0.1:8486/registration/idsInstance",
                instanceRequest(newPort(), newFolder("in"), newFolder("out"), newFolder("err")), Map.class);
        assertThat(fromElsewhere.get("success")).isEqualTo(true);
        // ... and, nothing listening at 127.0.0.2, 127.0.0.1 takes it back.
        Map<?, ?> back = register(newPort(), newFolder("in"), newFolder("out"), newFolder("err"));
        assertThat(back.get("success")).isEqualTo(true);
    }

    /**
     * Builds a client whose connections are bound to the given local address, so the connector
     * sees the call as coming from that IP. It has no root URI, so callers pass full URLs, as
     * RegisteredElsewhereTest also does.
     */
    static RestTemplate from(String localAddress) throws Exception {
        RequestConfig config = RequestConfig.custom().setLocalAddress(InetAddress.getByName(localAddress)).build();
        return new RestTemplate(new HttpComponentsClientHttpRequestFactory(
                HttpClients.custom().setDefaultRequestConfig(config).build()));
    }

    /**
     * filePath and moduleAddress are passed as URI template variables, so they are encoded into
     * the query. The inherited client returns 404 answers as entities rather than throwing, which
     * the NOT_FOUND assertions depend on.
     */
    private ResponseEntity<String> fontLink(String filePath, String moduleAddress) {
        return rest.postForEntity("/fontLink?filePath={file}&moduleAddress={module}", null, String.class, filePath, moduleAddress);
    }

}
