/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package org.bradaria.storage.api;

public class StorageException extends RuntimeException {
    private final Path path;

    public StorageException(String message, Path path) {
        super(message);
        this.path = path;
    }

    public static StorageException readException(Path path, String message) {
        return new StorageException(message, path);
    }

    public Path getPath() { return path; }
}
