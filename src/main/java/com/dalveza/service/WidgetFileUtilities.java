/*
 * Changes file-system permissions, copies, moves, deletes and creates files and directories, and
 * unpacks font archives into a font cache. Permission changes go through setRelaxedFileAttributes,
 * which picks an ACL path or a POSIX path from the osIsWindows flag, read once from the os.name
 * property when the object is built. The tree walk and the recursive method both call it on each
 * directory and file they reach. unzipAndPlaceFont needs the injected propertiesUtility to find
 * the cache directory, and deletes the archive once its entries are written. The other methods are
 * thin wrappers over Commons IO that return the resulting Path.
 */
package com.dalveza.service;

import com.dalveza.domain.FontInterface;
import com.dalveza.exception.UnableToCopyFileException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.jboss.logging.Logger;
import org.springframework.stereotype.Service;

@Service
public class WidgetFileUtilities {

    private Logger LOGGER = Logger.getLogger(WidgetFileUtilities.class);
    /**
     * True when the os.name system property starts with "Win"; every permission change branches on
     * this value.
     */
    private boolean osIsWindows = System.getProperty("os.name").startsWith("Win");

    @Inject
    PropertiesUtility propertiesUtility;

    /*
     * Make all subfolders and their files of the argument directory readable, writeable, and executable.
     * Also performed on the argument directory itself.
     */
    public synchronized void assignAttributesToDirectoryHierarchy(Path source) throws IOException {

        // FOLLOW_LINKS makes the walk enter linked directories, and Integer.MAX_VALUE removes the
        // depth limit; because preVisitDirectory runs before a directory's entries are visited,
        // each directory is changed before its contents.
        Files.walkFileTree(source, EnumSet.of(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE, new FileVisitor<Path>() {

            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes sourceBasic) throws IOException {
                // A directory whose permissions cannot be set is only logged inside the helper,
                // and the walk goes on; only I/O errors from the walk itself stop it.
                setRelaxedFileAttributes(dir.toFile());
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                setRelaxedFileAttributes(file.toFile());
                return FileVisitResult.CONTINUE;
            }

            // Rethrowing ends the walk and the exception leaves walkFileTree; with FOLLOW_LINKS a
            // symbolic-link cycle is also reported here, so a looped tree aborts the whole call.
            @Override
            public FileVisitResult visitFileFailed(Path file, IOException e) throws IOException {
                //This may introduce an issue.
                //Are there scenarios where a file fails to be visited, doesn't stop the set of attribute setting, and that's ok?
                throw e;
            }

            // e is non-null when listing this directory failed part-way; rethrowing aborts the
            // walk, otherwise it moves on to the next sibling.
            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
                if (e == null) {
                    return FileVisitResult.CONTINUE;
                } else {
                    throw e;
                }
            }
        });

    }

    /**
     * Directories get rwx for owner, group and others, since listing and entering a directory
     * needs the x bit; plain files get read and write only, with no execute bit.
     */
    private Set<PosixFilePermission> posixRelaxedDirectoryPermissions = PosixFilePermissions.fromString("rwxrwxrwx");
    private final Set<PosixFilePermission> posixRelaxedFilePermissions = PosixFilePermissions.fromString("rw-rw-rw-");

    /**
     * Returns false and logs the file name when Files.setPosixFilePermissions throws, for example
     * UnsupportedOperationException on a file system without POSIX attributes; the exception is
     * not rethrown.
     */
    private boolean setPosixAttributes(File fileOrDirectory) {
        Set<PosixFilePermission> permissions;
        if (fileOrDirectory.isDirectory()) {
            permissions = posixRelaxedDirectoryPermissions;
        } else {
            permissions = posixRelaxedFilePermissions;
        }
        try {
            Files.setPosixFilePermissions(fileOrDirectory.toPath(), permissions);
            return true;
        } catch (Exception e) {
            LOGGER.error("POSIX-style file permissions could not be set for " + fileOrDirectory.getName());
            return false;
        }
    }

    /**
     * Grants the Everyone principal an ALLOW entry covering reading, writing, deleting, attribute
     * and ACL changes and changing the owner; EXECUTE is not in the list. Any exception, including
     * the one raised when the file system offers no ACL view and view is null, is logged and
     * turned into false.
     */
    private boolean setWindowsAttributes(File fileOrDirectory) {
        try {
            // Get file permissions
            UserPrincipalLookupService lookupService = FileSystems.getDefault().getUserPrincipalLookupService();
            UserPrincipal userPrincipal = lookupService.lookupPrincipalByName("Everyone");
            AclFileAttributeView view = Files.getFileAttributeView(fileOrDirectory.toPath(), AclFileAttributeView.class);

            //build ACL entry
            AclEntry entry = AclEntry.newBuilder()
                    .setType(AclEntryType.ALLOW)
                    .setPrincipal(userPrincipal)
                    .setPermissions(AclEntryPermission.APPEND_DATA,
                            AclEntryPermission.READ_ACL,
                            AclEntryPermission.READ_DATA,
                            AclEntryPermission.READ_NAMED_ATTRS,
                            AclEntryPermission.WRITE_ACL,
                            AclEntryPermission.WRITE_DATA,
                            AclEntryPermission.WRITE_NAMED_ATTRS,
                            AclEntryPermission.DELETE,
                            AclEntryPermission.DELETE_CHILD,
                            AclEntryPermission.READ_ATTRIBUTES,
                            AclEntryPermission.SYNCHRONIZE,
                            AclEntryPermission.WRITE_ATTRIBUTES,
                            AclEntryPermission.WRITE_OWNER)
                    .build();

            // Read ACL, insert ACL entry, re-write ACL
            List<AclEntry> acl = view.getAcl();
            // Index 0 puts the new entry ahead of the existing ones; the whole list is then
            // written back with setAcl, replacing the file's ACL.
            acl.add(0, entry);
            view.setAcl(acl);
        } catch (Exception e) {
            LOGGER.error("Windows-style permissions could not be set for " + fileOrDirectory.getName());
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the platform helper applied its permissions; both helpers catch their
     * own exceptions and report failure through the boolean.
     */
    public boolean setRelaxedFileAttributes(File fileOrDirectory) throws IOException {
        boolean succeeded;
        if (osIsWindows) {
            succeeded = setWindowsAttributes(fileOrDirectory);
        } else {
            succeeded = setPosixAttributes(fileOrDirectory);
        }
        return succeeded;
    }

    /**
     * Unlike assignAttributesToDirectoryHierarchy, this reports failure and keeps going: the
     * result is true only if every entry succeeded. The recursive call sits on the left of && so
     * it still runs after an earlier failure; e.g. if the first child fails, result becomes false
     * but the later children are still changed.
     */
    public boolean setRelaxedFileAttributesRecursively(File path) throws IOException {

        boolean result = setRelaxedFileAttributes(path);

        if (path.isDirectory()) {
            // The stream is closed by try-with-resources; an error opening it propagates as
            // IOException instead of becoming false.
            try (DirectoryStream<Path> dirStream = Files.newDirectoryStream(path.toPath())) {
                Iterator<Path> iter = dirStream.iterator();
                while (iter.hasNext()) {
                    Path filePath = iter.next();
                    if (filePath.toFile().isDirectory()) {
                        result = setRelaxedFileAttributesRecursively(filePath.toFile()) && result;
                    } else {
                        result = setRelaxedFileAttributes(filePath.toFile()) && result;
                    }
                }
            }
        } // otherwise it is a file, and our work here is done when we set the first file permissions

        return result;
    }

    /**
     * Copies into destinationDirectory under the same file name, overwriting a file already there,
     * and throws UnableToCopyFileException if the destination is absent afterwards. The returned
     * Path is built from the file name alone, so it is relative: copying /in/a.pdf to /out gives
     * the Path a.pdf.
     */
    public Path copyFileToLocation(File toBeCopied, String destinationDirectory) throws IOException, UnableToCopyFileException {
        File destFile = new File(destinationDirectory + File.separator + toBeCopied.getName());
        FileUtils.copyFile(toBeCopied, destFile);
        Path destPath = Paths.get(destFile.getName());
        if(!destFile.exists()){
            throw new UnableToCopyFileException();
        }
        return destPath;
    }

    /**
     * Deletes a file or a whole directory tree without throwing; a null argument or a failed
     * delete is ignored.
     */
    public void removeFile(File fileToRemove){
        FileUtils.deleteQuietly(fileToRemove);
    }

    /**
     * Creates the destination directory with any missing parents first, then moves the file under
     * its own name and returns the canonical target path. FileUtils.moveFile fails if a file of
     * that name already exists there.
     */
    public Path moveFile(File fileToMove, File destinationLocation) throws IOException {
        if(!destinationLocation.exists()){
            FileUtils.forceMkdir(destinationLocation);
        }
        String destinationStr = destinationLocation.getCanonicalPath() + File.separator + fileToMove.getName();
        FileUtils.moveFile(fileToMove,  new File(destinationStr));
        return Paths.get(destinationStr);
    }

    /**
     * forceMkdir creates missing parents and succeeds if the directory already exists, but throws
     * if the path names an existing file; the returned Path is the argument as given, not made
     * absolute.
     */
    public Path makeDirectory(String dir) throws IOException {
        File dirFile = new File(dir);
        FileUtils.forceMkdir(dirFile);
        return Paths.get(dir);
    }

    /**
     * The true argument lets Commons IO create the destination directory if it is missing; the
     * moved directory ends up inside it, e.g. moving /a/fonts to /b returns /b/fonts.
     */
    public Path moveDirectoryOfFiles(File directoryToMove, String destination) throws IOException {

        File destinationDir = new File(destination);
        FileUtils.moveDirectoryToDirectory(directoryToMove, destinationDir, true);
        return Paths.get(destination + File.separator + directoryToMove.getName());
    }

    /**
     * Extracts the font's zip archive into a subdirectory named by the font's FontSense id under
     * the configured font cache directory, then deletes the archive and returns that subdirectory.
     * If extraction throws, the method exits before the delete, so the archive is kept; a failed
     * delete only logs a warning.
     */
    public File unzipAndPlaceFont(FontInterface font) throws IOException {

        File fontZipLocation = new File(font.getZipLocation());
        File destinationDirectory = new File(propertiesUtility.getDefaultFontCacheDir());

        int BUFFER = 2048;

        // The directory name comes from the File's string form and is not canonical; the canonical
        // form is computed separately for the containment check.
        String fontDirectoryName = destinationDirectory + File.separator + font.getFontSenseId();
        try (ZipFile zip = new ZipFile(fontZipLocation)) {
            Enumeration<? extends ZipEntry> zipFileEntries = zip.entries();
            File fontDirectory = new File(fontDirectoryName);
            fontDirectory.mkdirs();
            // The trailing separator keeps a sibling such as <cache>/42extra from passing the
            // prefix test meant for <cache>/42.
            String fontDirectoryCanonical = fontDirectory.getCanonicalPath() + File.separator;

            while (zipFileEntries.hasMoreElements()) {
                ZipEntry entry = zipFileEntries.nextElement();
                // Worked check: with the font directory at /cache/42, an entry named ../43/a.otf
                // resolves to /cache/43/a.otf, which lacks the prefix /cache/42/ and is skipped;
                // fonts/a.otf resolves to /cache/42/fonts/a.otf and is written.
                String target = fontDirectoryName + File.separator + entry.getName();
                // Skip entries that would resolve outside the font directory
                if (!new File(target).getCanonicalPath().startsWith(fontDirectoryCanonical)) {
                    LOGGER.warn("Skipping zip entry outside of font directory:  " + entry.getName());
                    continue;
                }
                if (entry.isDirectory()) {
                    LOGGER.info("Processing directory:  " + entry.getName());
                    // This is not robust, just for demonstration purposes.
                    (new File(target)).mkdirs();
                    continue;
                }
                // A file entry's parent folders are created here too, since an archive need not
                // hold entries for its directories.
                new File(target).getParentFile().mkdirs();
                int count;
                // Entry bytes are copied in chunks of up to 2048 bytes; a target that already
                // exists is overwritten by FileOutputStream.
                byte data[] = new byte[BUFFER];
                try (BufferedInputStream bis = new BufferedInputStream(zip.getInputStream(entry));
                     BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(target), BUFFER)) {
                    while ((count = bis.read(data, 0, BUFFER)) != -1) {
                        bos.write(data, 0, count);
                    }
                    bos.flush();
                }
            }
        }

        boolean success = FileUtils.deleteQuietly(fontZipLocation);
        if(!success){
            LOGGER.warn("Failed to delete zipped font file in staging directory. " + fontZipLocation);
        }
        return new File(fontDirectoryName);
    }

    /**
     * Only tests that the path exists, so a file without execute permission, or a directory,
     * passes; throws IOException naming the path when nothing is there.
     */
    public void checkIfExecutableExists(String pathToExecutable) throws IOException {

        boolean doesExecutableExist = new File(pathToExecutable).exists();
        if(!doesExecutableExist) {
            throw new IOException("Missing executable " + pathToExecutable);
        }
    }
}
