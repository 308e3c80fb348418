/*
 * Watches one input directory, and the subdirectories registered under it, for new or changed
 * .indd files and hands each file to the incoming file handler once the file has gone quiet. The
 * constructor registers the root with a JDK WatchService. processEvents then queues files already
 * present and loops, polling for events with the quiet interval as its timeout. Create and modify
 * events refresh a per-file timestamp in watchedFiles. After every poll, processFiles sends and
 * drops the files whose timestamps are older than the interval. Both maps are plain HashMaps, read
 * and written by processEvents and the helpers it calls.
 */
package com.dalveza.service.watcher;

import com.dalveza.exception.WatcherException;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;
import org.jboss.logging.Logger;
import org.springframework.web.client.ResourceAccessException;

public class InputLocationWatcherService implements WatcherServiceInterface {
    private IncomingFileHandlerInterface fileHandler;

    private static final String MODULE_DOWN_ERROR = ". Module communication failure, ensure the Module is running: ";
    private static final Logger LOGGER = Logger.getLogger(InputLocationWatcherService.class);
    private static final String INDD_EXTENSION = "indd";

    private final WatchService watcher;
    /**
     * Maps each registered watch key to the directory it watches so that event names can be
     * resolved to full paths; cancelling keys and removing them here is how subdirectories stop
     * being watched.
     */
    private final Map<WatchKey, Path> keys;
    private final Path dirToWatch;
    /**
     * Used both as the poll timeout and as the quiet period a file needs before it is processed.
     */
    private final int secondsToWaitForModifyEvent;
    /**
     * Pending files mapped to the millisecond time of their last create, modify or nearby
     * directory activity; a file leaves the map only when it is processed.
     */
    private Map<Path, Long> watchedFiles = new HashMap<Path, Long>();


    /**
     * Creates a new instance of the folder watcher.
     */
    public InputLocationWatcherService(IncomingFileHandlerInterface incomingFileHandler, Path directoryToWatch, int secondsToWaitForModifyEvent) throws WatcherException{
        this.secondsToWaitForModifyEvent = secondsToWaitForModifyEvent;
        LOGGER.info("****** Watching input location: " + directoryToWatch + "; polling interval: " + secondsToWaitForModifyEvent + " ******");

        this.fileHandler = incomingFileHandler;
        dirToWatch = directoryToWatch;

        try {
            watcher = FileSystems.getDefault().newWatchService();
        }
        catch(IOException e){
            String errorMsg = "Failed to create new watcher service at location: " +  directoryToWatch;
            LOGGER.warn(errorMsg);
            throw new WatcherException(errorMsg);
        }
        keys = new HashMap<WatchKey, Path>();
        try {
            register(dirToWatch);
        }
        catch (IOException e){
            String errorMsg = "Failed to register watcher at location: " +  directoryToWatch;
            LOGGER.warn(errorMsg);
            throw new WatcherException(errorMsg);
        }
    }

    @Override
    public void processEvents() {
        try {
            // Files present before watching began are queued first, so they are processed after
            // the first quiet interval even if no events arrive; a failure here is logged and
            // watching continues.
            processExistingFiles(dirToWatch);
        }
        catch (Exception e){
            LOGGER.warn("Failed to process existing file in input location: " + dirToWatch);
        }

        LOGGER.debug("Initial number of keys: " + keys.size());

        for (;;) {
            // wait for key to be signaled
            WatchKey key;
            try {
                // The timeout lets pending files be processed even when no events arrive. An
                // interrupt, such as a cancel with interruption from the executor, closes the
                // watch service and ends the task.
                key = watcher.poll(secondsToWaitForModifyEvent, TimeUnit.SECONDS);
                LOGGER.trace("Initializing watcher for key.");
            } catch (InterruptedException x) {
                LOGGER.debug("InterruptedException: " + x.getMessage());
                closeWatcher();
                return;
            }

            if (null == key) {
                processFiles();
                continue;
            }

            LOGGER.debug("Initializing watcher for key:" + key.watchable());
            Path watchDir = keys.get(key);
            if (watchDir == null) {
                LOGGER.debug("Watch key is not registered: " + key.watchable());
                continue;
            }

            List<WatchEvent<?>> watchEvents = key.pollEvents();
            LOGGER.debug("New events to process: " + watchEvents.size());
            for (WatchEvent<?> event: watchEvents) {
                @SuppressWarnings("rawtypes")
                WatchEvent.Kind kind = event.kind();

                // An overflow event has no path context, so it is skipped before the cast below.
                if (kind == StandardWatchEventKinds.OVERFLOW) {
                    LOGGER.warn("Overflow event occurred: events might have been lost or discarded.");
                    continue;
                }

                // Context for directory entry event is the file name of entry
                @SuppressWarnings("unchecked")
                WatchEvent<Path> ev = (WatchEvent<Path>) event;
                Path fileName = ev.context();
                Path fullPath = watchDir.resolve(fileName);

                LOGGER.debug("Processing " + event.kind().name() + " for: " + fullPath);

                // if a directory is created, register it and pick up the files already in it
                if (Files.isDirectory(fullPath)) {
                    try {
                        LOGGER.info("Registering watch directory: " + fullPath.toString());
                        register(fullPath);
                        registerDirEventForFiles(fullPath);
                        processExistingFiles(fullPath);
                        LOGGER.debug("Completed registering watch directory: " + fullPath.toString());
                    } catch (Exception e) {
                        LOGGER.warn("Failed to process a file: " + fullPath + ", threw an exception: " + e.getMessage());
                    }
                }
                else if (isFileToProcess(fullPath)) {
                    registerFileEvent(fullPath, ev);
                }
                else {
                    // Any other entry, such as a non-.indd file or a file more than one level
                    // deep, only resets the timers of pending files in the same or a neighbouring
                    // directory, which delays their processing.
                    registerDirEventForFiles(fullPath.getParent());
                }
            }
            // Pending files are checked after every batch of events as well as on each timeout.
            processFiles();
            // reset key and remove from set if directory no longer accessible
            boolean valid = key.reset();
            if (!valid) {
                LOGGER.info("Attempted to reset key, but marked invalid. Removing key from directory since it's no longer accessible.");
                keys.remove(key);
                LOGGER.debug("Number of keys: " + keys.size());

                // all directories are inaccessible
                if (keys.isEmpty()) {
                    // With no valid keys left, nothing can signal, so the watch service is closed,
                    // the loop ends and the task finishes.
                    closeWatcher();
                    break;
                }
            }
        }
    }

    /**
     * Retrieves the directory being watched, as a string.
     */
    @Override
    public String getWatchDir() {
        return dirToWatch.toString();
    }

    /**
     * Walks the specified directory and its subdirectories, adding matching files to the watched files
     * and registering subdirectories with the watch service.
     * @param start
     * @throws IOException
     */
    private void processExistingFiles(Path start) throws IOException {
        Files.walkFileTree(start, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path path, BasicFileAttributes attrs) throws IOException {
                if (isFileToProcess(path)) {
                    putWatchFile(path);
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
                File newDir = dir.toFile();
                for (File f : newDir.listFiles()) {
                    if (isFileToProcess(f.toPath())) {
                        putWatchFile(f.toPath());
                    } else if (f.isDirectory()) {
                        try {
                            register(f.toPath());
                            registerDirEventForFiles(f.toPath());
                        } catch (IOException e) {
                            LOGGER.warn("Failed to register directory: " + f);
                        }
                    }
                }
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFileFailed(Path file, IOException exc) {
                LOGGER.warn("Failed to visit file: " + file);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * A file qualifies only if it sits directly in the watched directory or one level below it and
     * its extension is exactly "indd". For root "/in", "/in/a.indd" and "/in/sub/a.indd" qualify,
     * but "/in/sub/x/a.indd" and "/in/a.INDD" do not, because the comparison is case-sensitive.
     */
    private boolean isFileToProcess(Path filePath) {
        Path parent = filePath.getParent();
        Path grandParent = parent.getParent();
        Boolean isFileInDirToProcess = parent.equals(dirToWatch) || grandParent.equals(dirToWatch);

        if (isFileInDirToProcess) {
            return INDD_EXTENSION.equals(FilenameUtils.getExtension(filePath.toString()));
        }

        return false;
    }

    private void putWatchFile(Path filePath) {
        if (!watchedFiles.containsKey(filePath)) {
            LOGGER.debug("Adding " + filePath.getFileName() + " to the list of watched files");
        }

        // Each call overwrites the time, so repeated activity restarts the file's quiet period.
        watchedFiles.put(filePath, System.currentTimeMillis());
    }

    private boolean pollIntervalHasElapsedForFile(Long modTime) {
        // Worked example with a 5 second interval: 5999 ms converts to 5 seconds, which is not
        // greater than 5, so the file waits; 6000 ms gives 6 and the file is processed.
        Long elapsedTime = System.currentTimeMillis() - modTime;
        Long elapsedTimeInSeconds = TimeUnit.SECONDS.convert(elapsedTime, TimeUnit.MILLISECONDS);
        return elapsedTimeInSeconds > secondsToWaitForModifyEvent;
    }

    private void registerFileEvent(Path filePath, WatchEvent watchEvent) {
        // A create always queues the file, while a modify only refreshes a file that is already
        // pending; a modify for a file not in the map, such as one already processed, is logged
        // and ignored.
        if (watchEvent.kind().equals(StandardWatchEventKinds.ENTRY_CREATE)) {
            putWatchFile(filePath);
        }

        if (watchEvent.kind().equals(StandardWatchEventKinds.ENTRY_MODIFY)) {
            if (watchedFiles.containsKey(filePath)) {
                LOGGER.debug("Watched file " + filePath.getFileName() + " was modified, waiting to process it until next poll interval");
                putWatchFile(filePath);
            }
            else {
                LOGGER.info("Unexpected modify event received for file " + filePath.getFileName());
            }
        }
    }

    /**
     * Refreshes each pending file whose directory is dirPath or dirPath's parent; for dirPath
     * "/in/sub", files in "/in/sub" and files directly in "/in" are refreshed.
     */
    private void registerDirEventForFiles(Path dirPath) {
        for (Path filePath : watchedFiles.keySet()) {
            boolean equalsFileParent = filePath.getParent().equals(dirPath);
            boolean parentEqualsFileParent = dirPath.getParent().equals(filePath.getParent());

            if (equalsFileParent || parentEqualsFileParent) {
                putWatchFile(filePath);
            }
        }
    }

    private void processFiles() {
        // The explicit iterator lets entries be removed during iteration. processFile logs handler
        // failures itself, so a file is dropped whether or not handling worked and is queued again
        // only by a new create event.
        Iterator<Map.Entry<Path, Long>> iter = watchedFiles.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<Path, Long> entry = iter.next();

            if (null != entry && null != entry.getKey() && null != entry.getValue()) {
                if (pollIntervalHasElapsedForFile(entry.getValue())) {
                    LOGGER.debug("Processing file " + entry.getKey().getFileName() + " with no new events for it after waiting " + secondsToWaitForModifyEvent + " seconds");

                    processFile(entry.getKey().toFile());
                    iter.remove();
                    removeKeysForFile(entry.getKey());
                }
            }
        }
    }

    /**
     * After a file in a subdirectory is processed, every key watching that subdirectory or any
     * path beneath it is cancelled and dropped, while files in the root leave the keys alone.
     * Path.startsWith compares whole name elements, so for parent "/in/sub" the key for "/in/sub2"
     * is kept.
     */
    private void removeKeysForFile(Path filePath) {
        Path parent = filePath.getParent();

        if (parent.equals(dirToWatch)) {
            return;
        }

        LOGGER.debug("Removing keys for file: " + filePath);
        Iterator<Map.Entry<WatchKey,Path>> iter = keys.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<WatchKey, Path> entry = iter.next();

            if (entry.getValue().startsWith(parent)) {
                LOGGER.debug("Removing key " + entry.getValue());

                // The key is drained and cancelled before removal, so the directory is no longer
                // watched.
                entry.getKey().pollEvents(); // clear events just in case
                entry.getKey().cancel();
                iter.remove();
            }
        }
    }

    private void processFile(File fileToProcess) {
        try {
            LOGGER.info("Processing file: " + fileToProcess);
            // The handler is given the root directory rather than the file's own folder, so it can
            // compute the file's path relative to the root.
            fileHandler.handleFile(fileToProcess, dirToWatch);
            LOGGER.info("Completed processing file: " + fileToProcess);
        }
        catch (ResourceAccessException rae) {
            LOGGER.warn("Failed to process a file " + fileToProcess + MODULE_DOWN_ERROR + rae.getMessage());
        }
        catch (Exception e) {
            LOGGER.warn("Failed to process a file " + fileToProcess + ", threw an exception: " + e.getMessage());
        }
    }


    private void closeWatcher() {
        try {
            watcher.close();
        } catch (IOException e) {
            LOGGER.warn("Failed to close watcher service at location: " + dirToWatch);
        }
    }

    /**
     * Register the given directory with the WatchService
     * @param dir
     */
    private void register(Path dir) throws IOException {
        // Only create and modify events are requested, so deletions are not reported to this
        // watcher.
        WatchKey key = dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
        keys.put(key, dir);
    }
}
