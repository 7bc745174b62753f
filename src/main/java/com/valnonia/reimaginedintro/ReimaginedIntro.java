/*
 * Installs a fancymenu config folder, shipped inside this mod's jar, into the game's config
 * directory when the game starts on the client. A version marker file inside the deployed folder
 * records which mod version wrote it. When that marker matches the running version, the copy is
 * skipped. Otherwise the jar's folder is copied into a temporary directory and stamped with the
 * marker there. Any existing folder is then moved to a timestamped backup, and the temporary
 * directory is moved into its place.
 */
package com.valnonia.reimaginedintro;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforgespi.language.IModFileInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(ReimaginedIntro.MOD_ID)
public class ReimaginedIntro {

    public static final String MOD_ID = "reimaginedintro";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Lives inside the deployed folder, so moving a folder to backup or into place moves its
     * version marker with it.
     */
    private static final String VERSION_FILENAME = "reimagined_intro_version.txt";

    /**
     * All work runs in the constructor, on the client side only. Every failure is logged and
     * swallowed, so mod loading never fails because of the deployment.
     */
    public ReimaginedIntro() {
        if (FMLEnvironment.getDist() != Dist.CLIENT)
            return;

        LOGGER.info("Reimagined Intro: Mod initialized. Checking FancyMenu config...");

        // Get the mod version dynamically from ModList
        String modVersion = ModList.get().getModContainerById(MOD_ID)
                .map(container -> container.getModInfo().getVersion().toString())
                .orElse("unknown");

        // The "unknown" fallback doubles as a sentinel. Without a real version no marker could be
        // written, and every launch would redeploy.
        if ("unknown".equals(modVersion)) {
            LOGGER.error("Reimagined Intro: Could not determine mod version! Aborting config deployment.");
            return;
        }

        IModFileInfo modFileInfo = ModList.get().getModFileById(MOD_ID);
        if (modFileInfo == null) {
            LOGGER.error("Reimagined Intro: Could not find mod file information!");
            return;
        }

        // Both the target and the temp dir sit under the config dir, so the final moves stay
        // within one directory.
        Path configDir = FMLPaths.CONFIGDIR.get();
        Path targetDir = configDir.resolve("fancymenu");
        Path tempDir = configDir.resolve(".fancymenu_temp");

        try {
            // Check if the FancyMenu config is already up-to-date by comparing versions
            String userVersion = readStoredVersion(targetDir);
            // A missing or unreadable marker reads as empty. It is shown as "None" in the log
            // below.
            if (modVersion.equals(userVersion)) {
                LOGGER.info("Reimagined Intro: FancyMenu config is up to date (Version: {}) - skipping copy.",
                        modVersion);
                return;
            }

            LOGGER.info("Reimagined Intro: Version change detected ({} -> {}) - redeploying FancyMenu config...",
                    userVersion.isEmpty() ? "None" : userVersion, modVersion);

            // Get the mod's primary path (jar file)
            Path primaryPath = modFileInfo.getFile().getContents().getPrimaryPath();

            // Open the JAR as a filesystem to read from it
            try (FileSystem fs = FileSystems.newFileSystem(primaryPath, (ClassLoader) null)) {
                // This resolves against the jar filesystem's root, not the game directory.
                Path sourceDir = fs.getPath("fancymenu");

                if (!Files.exists(sourceDir)) {
                    LOGGER.error("Reimagined Intro: Could not find 'fancymenu' folder inside the mod JAR!");
                    return;
                }

                // Clean up any leftover temp dir from a previously interrupted run
                if (Files.exists(tempDir))
                    deleteFolder(tempDir);

                // Copy jar contents to the temp dir first
                copyFolder(sourceDir, tempDir);

                // Write the version file into the temp dir before swapping
                writeStoredVersion(tempDir, modVersion);

                // Only backup + swap once copying has fully succeeded
                if (Files.exists(targetDir)) {
                    // The name has one-second resolution, so each redeploy normally gets its own
                    // backup folder.
                    String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                    Path backupDir = configDir.resolve("fancymenu_backup_" + timestamp);
                    Files.move(targetDir, backupDir, StandardCopyOption.REPLACE_EXISTING);
                    LOGGER.info("Reimagined Intro: Backed up old FancyMenu config to {}", backupDir.getFileName());
                }

                // Move temp dir to final location
                Files.move(tempDir, targetDir, StandardCopyOption.REPLACE_EXISTING);
                // This is reached only after both moves succeed. Until the last move, the old
                // folder sits under its backup name.
                LOGGER.info("Reimagined Intro: FancyMenu config (Version {}) deployed successfully before game launch.",
                        modVersion);
            }

        } catch (Exception e) {
            LOGGER.error("Reimagined Intro: Failed to deploy FancyMenu config!", e);
            // Only the temp dir is cleaned up on failure
            try {
                // The original error is already logged, so a failure while cleaning up is dropped
                // rather than allowed to mask it.
                if (Files.exists(tempDir))
                    deleteFolder(tempDir);
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns the trimmed marker text, or an empty string when the file is absent or unreadable.
     * Either case makes the caller redeploy.
     */
    private String readStoredVersion(Path targetDir) {
        Path versionFile = targetDir.resolve(VERSION_FILENAME);
        if (!Files.exists(versionFile))
            return "";
        try {
            // Trimming lets a marker with a trailing newline or spaces still match the version
            // string.
            return Files.readString(versionFile, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            LOGGER.warn("Reimagined Intro: Could not read stored version file - will redeploy.", e);
            return "";
        }
    }

    /**
     * Creates or overwrites the marker. The caller writes it into the temp copy before the swap,
     * so a marker only exists beside a fully copied folder.
     */
    private void writeStoredVersion(Path targetDir, String version) throws IOException {
        Path versionFile = targetDir.resolve(VERSION_FILENAME);
        Files.writeString(versionFile, version, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    private void copyFolder(Path source, Path target) throws IOException {
        // Directories are created in preVisitDirectory, which runs before their children are
        // visited. This makes each file's parent exist before visitFile copies into it.
        Files.walkFileTree(source, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir,
                    BasicFileAttributes attrs) throws IOException {
                // Resolve by string since source and target live on different filesystems
                Path relative = source.relativize(dir);
                // For example, the jar path fancymenu/a/b.json relativizes to a/b.json and lands
                // at .fancymenu_temp/a/b.json. For the source root itself the relative path is
                // empty, which resolves to the target root.
                Path targetPath = target.resolve(relative.toString());
                Files.createDirectories(targetPath);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file,
                    BasicFileAttributes attrs) throws IOException {
                Path relative = source.relativize(file);
                Path targetPath = target.resolve(relative.toString());
                Files.copy(file, targetPath, StandardCopyOption.REPLACE_EXISTING);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Removes a whole tree, bottom-up. Files are deleted as they are visited.
     */
    private void deleteFolder(Path dir) throws IOException {
        Files.walkFileTree(dir, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult visitFile(Path file,
                    BasicFileAttributes attrs) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path d,
                    IOException exc) throws IOException {
                // A directory that failed to list is not deleted. Rethrowing its error stops the
                // walk and propagates to the caller.
                if (exc != null)
                    throw exc;
                // This runs after all children are gone, so the directory is empty when it is
                // deleted.
                Files.delete(d);
                return FileVisitResult.CONTINUE;
            }
        });
    }
}
