/* Stand-in of the automation server's plug-in API (not the real server): only what the plug-ins call. */
package com.dtolabs.bradaria.core.storage.keys;

import com.dtolabs.bradaria.core.storage.ResourceMeta;
import org.bradaria.storage.api.Path;
import org.bradaria.storage.api.PathUtil;
import org.bradaria.storage.api.Resource;
import org.bradaria.storage.api.StorageException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

/** Key storage kept as files under a folder: the key keys/a/b is the file a/b (a leading "keys/" is dropped). */
public class FileKeyStorageTree implements KeyStorageTree {
    private final java.nio.file.Path root;

    public FileKeyStorageTree(java.nio.file.Path root) {
        this.root = root;
    }

    private java.nio.file.Path file(String path) {
        String clean = PathUtil.asPath(path).getPath().replaceFirst("^keys(/|$)", "");
        java.nio.file.Path file = root.resolve(clean).normalize();
        if (clean.isEmpty() || !file.startsWith(root.normalize())) {
            throw StorageException.readException(PathUtil.asPath(path), "Invalid key path: " + path);
        }
        return file;
    }

    public boolean hasResource(String path) {
        return Files.isRegularFile(file(path));
    }

    public Resource<ResourceMeta> getResource(String path) {
        final Path keyPath = PathUtil.asPath(path);
        final byte[] data;
        try {
            data = Files.readAllBytes(file(path));
        } catch (IOException e) {
            throw StorageException.readException(keyPath, "Key not found: " + path);
        }
        final ResourceMeta meta = new ResourceMeta() {
            public InputStream getInputStream() { return new ByteArrayInputStream(data); }
            public Map<String, String> getMeta() { return Map.of("content-size", String.valueOf(data.length)); }
        };
        return new Resource<ResourceMeta>() {
            public Path getPath() { return keyPath; }
            public ResourceMeta getContents() { return meta; }
        };
    }

    public byte[] readPassword(String path) {
        try {
            return getResource(path).getContents().getInputStream().readAllBytes();
        } catch (IOException e) {
            throw StorageException.readException(PathUtil.asPath(path), e.getMessage());
        }
    }
}
