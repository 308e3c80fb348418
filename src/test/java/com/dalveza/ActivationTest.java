/*
 * Drives the running connector over HTTP and checks the files it leaves behind. Before each test,
 * a fresh instance is registered with new input, output and error folders, and font packages 501
 * and 502 are written into the font cache. Each test writes documents whose XMP lists fonts by id
 * and posts an activation. It then checks the answer and where documents and fonts end up: output,
 * error, beside the document, or staging.
 */
package com.dalveza;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Staged and in-place activation of documents whose fonts are in the font cache, through the
 * extractor and decoder stand-ins in the connector's home.
 */
class ActivationTest extends ConnectorTestBase {

    private int port;
    private Path in;
    private Path out;
    private Path err;

    @BeforeEach
    void registerInstance() throws Exception {
        // Long enough that the instance's watcher leaves the documents to the test.
        rest.put("/property/inputLocationWatcherPollInterval/600", null);
        // A port no earlier test used, so this registration never meets one left by another test.
        port = newPort();
        in = newFolder("in");
        out = newFolder("out");
        err = newFolder("err");
        assertThat(register(port, in, out, err).get("success")).isEqualTo(true);
        // 502's package names no encoding, which the cache allows.
        for (long id : new long[] {501, 502}) {
            // The cache folder outlives single tests, so writing both packages again gives every
            // test the same ones.
            writeFontPackage(FONTS.resolve(String.valueOf(id)), id, id == 501 ? "base64" : null, ("font " + id).getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    void singleDocumentMovesToOutputWithItsFonts() throws Exception {
        writeDocument(in.resolve("a.indd"), true, 501, 502);

        // An empty document path means the document sits directly in the input folder.
        Map<?, ?> response = activate("a.indd", "");

        assertThat(response.get("success")).isEqualTo(true);
        // The whole job lands in one new folder in output. The answer's documentPath points at
        // that folder, not at the document.
        Path job = onlyChild(out);
        assertThat(job.getFileName().toString()).endsWith("-a");
        assertThat(job).isEqualTo(Path.of((String) response.get("documentPath")));
        assertThat(job.resolve("a.indd")).exists();
        // Fonts are copied into Document fonts beside the document as Font{id}_{id}, holding the
        // package's bytes.
        assertThat(job.resolve("Document fonts/Font501_501")).hasContent("font 501");
        assertThat(job.resolve("Document fonts/Font502_502")).hasContent("font 502");
        assertThat(in).isEmptyDirectory();
    }

    @Test
    void nestedDocumentsMoveToOutputEachWithItsFonts() throws Exception {
        writeDocument(in.resolve("job/a.indd"), true, 501);
        writeDocument(in.resolve("job/links/b.indd"), true, 502);

        // The document path job names the sub-folder under the input folder that holds a.indd.
        Map<?, ?> response = activate("a.indd", "job");

        assertThat(response.get("success")).isEqualTo(true);
        Path job = onlyChild(out).resolve("job");
        assertThat(listFiles(job.resolve("Document fonts"))).containsExactly("Font501_501");
        // Each folder gets its own Document fonts with only its own documents' fonts; b.indd's 502
        // never reaches the top folder.
        assertThat(listFiles(job.resolve("links/Document fonts"))).containsExactly("Font502_502");
        assertThat(job.resolve("links/b.indd")).exists();
        assertThat(in).isEmptyDirectory();
    }

    @Test
    void failedNestedJobsLandWholeInTheErrorFolder() throws Exception {
        writeDocument(in.resolve("job/a.indd"), true, 501);
        // No package is ever written for 9_999_997, so the nested document's font is missing.
        writeDocument(in.resolve("job/links/b.indd"), true, 9_999_997);
        Map<?, ?> missing = activate("a.indd", "job");
        assertThat(missing.get("success")).isEqualTo(false);
        // A failed job moves to a single new folder in the error folder, named by the answer's
        // documentPath.
        assertThat(Path.of((String) missing.get("documentPath"))).isEqualTo(onlyChild(err));
        FileUtils.cleanDirectory(err.toFile());

        // A cached package without a platform makes the second folder's parsing throw.
        writeFontPackage(FONTS.resolve("505"), 505, "base64", new byte[] {5});
        // Overwrites the properties just written, keeping only the id and PostScript name and
        // dropping platform, file name and encoding.
        Files.write(FONTS.resolve("505/505.properties"), "fontsense_id=505\npostscript_name=Font505\n".getBytes(StandardCharsets.UTF_8));
        writeDocument(in.resolve("job/a.indd"), true, 501);
        writeDocument(in.resolve("job/links/b.indd"), true, 505);
        assertThat(activate("a.indd", "job").get("success")).isEqualTo(false);
        // Although a.indd's own font was fine, the whole job with both documents is in error.
        Path job = onlyChild(err).resolve("job");
        assertThat(job.resolve("a.indd")).exists();
        assertThat(job.resolve("links/b.indd")).exists();
    }

    @Test
    void fontsMissingFromTheCacheOrDalvezaInformationSendTheJobToTheErrorFolder() throws Exception {
        writeDocument(in.resolve("missing.indd"), true, 501, 9_999_999);
        Map<?, ?> missing = activate("missing.indd", "");
        assertThat(missing.get("success")).isEqualTo(false);
        // Only the missing id is reported under fontsInError, keyed by id; 501 is not listed.
        assertThat(((Map<?, ?>) missing.get("fontsInError")).keySet()).hasToString("[9999999]");
        assertThat(onlyChild(err).resolve("missing.indd")).exists();

        // Passing false leaves out the Dalveza list, so the XMP keeps only the Adobe font list.
        writeDocument(in.resolve("unslugged.indd"), false, 501, 502);
        Map<?, ?> unslugged = activate("unslugged.indd", "");
        assertThat(unslugged.get("success")).isEqualTo(false);
        assertThat((String) unslugged.get("message"))
                .startsWith("The document does not contain Dalveza Font Sense information")
                .endsWith("Document name: unslugged.indd.");
        assertThat(listFiles(err)).hasSize(2);
        assertThat(out).isEmptyDirectory();
    }

    @Test
    void invalidRequestsAreAnsweredBeforeAnyFileIsTouched() throws Exception {
        writeDocument(in.resolve("a.indd"), true, 501);

        Map<?, ?> noName = activate("", "");
        assertThat(noName.get("success")).isEqualTo(false);
        assertThat((String) noName.get("message")).startsWith("The document name does not exist.");

        Path elsewhere = newFolder("elsewhere");
        writeDocument(elsewhere.resolve("a.indd"), true, 501);
        // Same port and document path, but an input path that differs from the registered one.
        Map<String, Object> request = activationRequest("a.indd", in, "", port);
        request.put("inputPath", elsewhere.toString());
        Map<?, ?> unregistered = rest.postForObject("/fontActivation/document", request, Map.class);
        assertThat(unregistered.get("success")).isEqualTo(false);
        // The message quotes the path sent and the path registered, each preceded by two spaces.
        assertThat((String) unregistered.get("message"))
                .isEqualTo("Input location passed in was invalid.  Value passed in:  " + elsewhere + "  Input location configured:  " + in);

        Path vanished = elsewhere.resolve("vanished");
        // A path that does not exist gets its own message, naming the folder to create.
        request.put("inputPath", vanished.toString());
        assertThat((String) rest.postForObject("/fontActivation/document", request, Map.class).get("message"))
                .startsWith("The input location does not exist. Please update the input location or create a folder here: " + vanished + "  ");

        assertThat(listFiles(in)).containsExactly("a.indd");
        assertThat(listFiles(elsewhere)).containsExactly("a.indd");
        assertThat(out).isEmptyDirectory();
        assertThat(err).isEmptyDirectory();
    }

    @Test
    void inPlaceActivationPutsFontsBesideTheDocumentAndItsSubFolders() throws Exception {
        Path folder = newFolder("inplace");
        writeDocument(folder.resolve("a.indd"), true, 501);
        // Another top-level document is left alone: its font is in no cache.
        writeDocument(folder.resolve("other.indd"), true, 9_999_998);
        writeDocument(folder.resolve("links/b.indd"), true, 502);
        // Afterwards the stale file is gone: only the activation's fonts remain in Document fonts.
        Files.createDirectories(folder.resolve("Document fonts"));
        Files.write(folder.resolve("Document fonts/stale"), new byte[] {1});

        Map<String, Object> request = new HashMap<>();
        request.put("name", "a.indd");
        request.put("inputPath", folder.toString());
        // In-place requests carry widgetPort, here the connector's own port 8486 as text, and no
        // document path or instance port.
        request.put("widgetPort", "8486");
        Map<?, ?> response = rest.postForObject("/inPlaceFontActivation/document", request, Map.class);

        assertThat(response.get("success")).isEqualTo(true);
        // The request succeeds with only 501 at the top, even though other.indd beside a.indd uses
        // a font that no cache holds.
        assertThat(listFiles(folder.resolve("Document fonts"))).containsExactly("Font501_501");
        assertThat(listFiles(folder.resolve("links/Document fonts"))).containsExactly("Font502_502");
        // No job folder is made and nothing is moved: the folder holds just what the test put
        // there.
        assertThat(listFiles(folder)).containsExactlyInAnyOrder("a.indd", "other.indd", "links", "Document fonts");
    }

    @Test
    void uploadedFontPackageIsStoredInStaging() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the stream at the end of this block writes the zip's end records, so the bytes
        // read below form a whole zip.
        try (ZipOutputStream stream = new ZipOutputStream(zip)) {
            stream.putNextEntry(new ZipEntry("503"));
            stream.write("font 503".getBytes(StandardCharsets.UTF_8));
        }
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        HttpHeaders partHeaders = new HttpHeaders();
        partHeaders.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        // A ByteArrayResource has no file name of its own. Overriding getFilename makes the part
        // go as a file named 503.zip.
        form.add("zippedFontFile", new HttpEntity<>(new ByteArrayResource(zip.toByteArray()) {
            @Override
            public String getFilename() {
                return "503.zip";
            }
        }, partHeaders));
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);

        Map<?, ?> response = rest.postForObject("/font/503", new HttpEntity<>(form, headers), Map.class);

        assertThat(response.get("success")).isEqualTo(true);
        assertThat(STAGING.resolve("503.zip")).hasBinaryContent(zip.toByteArray());
    }

    @Test
    void appleSingleFontsAreDecodedOnAMacAndRefusedElsewhere() throws Exception {
        byte[] data = "decoded font 504".getBytes(StandardCharsets.UTF_8);
        // The header is 4+4+16+2 = 26 bytes and its single entry record is 4+4+4 = 12. The data
        // therefore starts at offset 38, the offset the record names, and the buffer is filled
        // exactly.
        ByteBuffer appleSingle = ByteBuffer.allocate(26 + 12 + data.length)
                .putInt(0x00051600).putInt(0x00020000).put(new byte[16]).putShort((short) 1)
                .putInt(1).putInt(38).putInt(data.length).put(data);
        writeFontPackage(FONTS.resolve("504"), 504, "applesingle", appleSingle.array());

        writeDocument(in.resolve("win.indd"), true, 504);
        // Under the os.name the run started with, the font is refused with a message that leads
        // with its PostScript name.
        Map<?, ?> refused = activate("win.indd", "");
        assertThat(refused.get("success")).isEqualTo(false);
        assertThat(((Map<?, ?>) refused.get("fontsInError")).get("504")).isEqualTo("Font504:  This Mac font is incompatible with Windows.");

        writeDocument(in.resolve("mac.indd"), true, 504);
        String osName = System.getProperty("os.name");
        // The connector runs in this JVM, so changing the system property switches it to its Mac
        // branch for the next call.
        System.setProperty("os.name", "Mac OS X");
        Map<?, ?> decoded;
        try {
            decoded = activate("mac.indd", "");
        } finally {
            // Restored in finally so that later tests, which share the JVM, see the real name even
            // if the call throws.
            System.setProperty("os.name", osName);
        }
        assertThat(decoded.get("success")).isEqualTo(true);
        // win.indd went to the error folder, so mac.indd's job is the only entry in output.
        Path fonts = onlyChild(out).resolve("Document fonts");
        assertThat(listFiles(fonts)).containsExactly("Font504_504");
        assertThat(fonts.resolve("Font504_504")).hasBinaryContent(data);
    }

    /**
     * Always posts to the registered input folder and port, so only the name and sub-folder vary.
     */
    private Map<?, ?> activate(String name, String documentPath) {
        return rest.postForObject("/fontActivation/document", activationRequest(name, in, documentPath, port), Map.class);
    }

    private static Path onlyChild(Path folder) throws Exception {
        List<String> children = listFiles(folder);
        assertThat(children).hasSize(1);
        return folder.resolve(children.get(0));
    }

    private static List<String> listFiles(Path folder) throws Exception {
        // try closes the listing stream, and sorting the names keeps the assertions independent of
        // listing order.
        try (Stream<Path> files = Files.list(folder)) {
            return files.map(f -> f.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }
}
