// Stand-in for the host's LevelStorageSource.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

// The saves folder: one folder per world.
public class LevelStorageSource {
    private final Path saves;

    public LevelStorageSource(Path saves) {
        this.saves = saves;
    }

    public LevelStorageAccess m_78260_(String id) {
        return new LevelStorageAccess(saves.resolve(id));
    }

    public class LevelStorageAccess implements AutoCloseable {
        private final Path dir;

        LevelStorageAccess(Path dir) {
            this.dir = dir;
        }

        /** Deletes the world's folder and everything in it. */
        public void m_78311_() throws IOException {
            if (!Files.exists(dir)) return;
            try (Stream<Path> all = Files.walk(dir)) {
                for (Path p : all.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
            }
        }

        /**
         * This is empty because the stub never takes a lock, whereas the real access releases the
         * world folder's session lock on close.
         */
        @Override
        public void close() {
        }
    }
}
