/*
 * Records a file's length and modification time when constructed. The volatile next and previous
 * fields let snapshots be linked into a chain.
 */
package app.media2;

import java.io.File;

public final class FileSnapshot {
    public final File file;
    public final long length;
    public volatile long lastModified;
    public volatile FileSnapshot next;
    public volatile FileSnapshot previous;

    public FileSnapshot(File file) {
        this.file = file;
        this.length = file.length();
        this.lastModified = file.lastModified();
    }

}
