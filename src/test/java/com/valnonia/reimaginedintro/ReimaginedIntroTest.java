/*
 * Tests, in a temporary folder, how the mod copies the fancymenu/ tree out of its jar into
 * game/config/fancymenu on the client. Each test builds small jars with jar(), choosing the
 * manifest version and the layout file, then runs them through ExampleLoader.load via launch().
 * That call registers the jar in the static ModList and constructs ReimaginedIntro. Within one
 * test, launches share the same folder, so a later launch sees what an earlier one wrote. Results
 * are read back from the deployed files, the reimagined_intro_version.txt marker and any
 * fancymenu_backup_ folders.
 */
package com.valnonia.reimaginedintro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.ExampleLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReimaginedIntroTest {

    /**
     * Path inside the jar; deployed() expects the same path under config/fancymenu without the
     * leading fancymenu/.
     */
    private static final String LAYOUT = "fancymenu/customization/title_screen_layout.txt";

    @TempDir
    Path tmp;

    private Path config() {
        // ExampleLoader sets the game folder to tmp/game, and the config folder resolves to config
        // inside it, so this is where the mod writes.
        return tmp.resolve("game/config");
    }

    private Path deployed(String name) {
        return config().resolve("fancymenu").resolve(name);
    }

    /** A mod jar with the given manifest version (none when null) and, when layout is not null, a fancymenu/ tree. */
    private Path jar(String version, String layout) throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        if (version != null)
            manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
        // The name joins the version and whether a layout exists, e.g. 1.0.0-true.jar or
        // null-true.jar, so jars in one test only overwrite each other when both match.
        Path jar = tmp.resolve(version + "-" + (layout != null) + ".jar");
        // Passing the manifest to the constructor writes it as the first entry, where
        // JarInputStream.getManifest in ExampleLoader finds it.
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest)) {
            // With no layout the jar holds only the manifest and has no fancymenu/ entries at all.
            if (layout != null) {
                out.putNextEntry(new JarEntry(LAYOUT));
                out.write(layout.getBytes(StandardCharsets.UTF_8));
            }
        }
        return jar;
    }

    private void launch(Path jar) throws Exception {
        ExampleLoader.load(jar, tmp.resolve("game"), Dist.CLIENT);
    }

    private String read(Path file) throws IOException {
        return Files.readString(file, StandardCharsets.UTF_8);
    }

    private List<Path> backups() throws IOException {
        // Backups sit directly in config beside fancymenu; Files.list throws when config is
        // missing, so call this only after a deploy has created it.
        try (Stream<Path> files = Files.list(config())) {
            return files.filter(p -> p.getFileName().toString().startsWith("fancymenu_backup_")).toList();
        }
    }

    @Test
    void firstLaunchDeploysTheJarsConfigWithItsVersion() throws Exception {
        launch(jar("1.0.0", "layout one"));
        // The marker must hold exactly the manifest's Implementation-Version, with nothing added.
        assertEquals("layout one", read(deployed("customization/title_screen_layout.txt")));
        assertEquals("1.0.0", read(deployed("reimagined_intro_version.txt")));
    }

    @Test
    void sameVersionLeavesTheConfigAlone() throws Exception {
        Path jar = jar("1.0.0", "layout one");
        launch(jar);
        // The edit shows whether the second launch redeploys: with an unchanged version the edit
        // must survive and no backup may appear.
        Files.writeString(deployed("customization/title_screen_layout.txt"), "edited by the user");
        launch(jar);
        assertEquals("edited by the user", read(deployed("customization/title_screen_layout.txt")));
        assertEquals(List.of(), backups());
    }

    @Test
    void newVersionBacksUpTheOldConfigAndDeploysAfresh() throws Exception {
        launch(jar("1.0.0", "layout one"));
        launch(jar("1.1.0", "layout two"));
        assertEquals("layout two", read(deployed("customization/title_screen_layout.txt")));
        assertEquals("1.1.0", read(deployed("reimagined_intro_version.txt")));
        // The backup holds the whole old tree, marker included, so it reads 1.0.0; get(0) assumes
        // this is the only backup.
        assertEquals("1.0.0", read(backups().get(0).resolve("reimagined_intro_version.txt")));
    }

    @Test
    void dedicatedServerWritesNothing() throws Exception {
        ExampleLoader.load(jar("1.0.0", "layout one"), tmp.resolve("game"), Dist.DEDICATED_SERVER);
        // Not even the game folder may be created, so the server side must stop before any path is
        // touched.
        assertFalse(Files.exists(tmp.resolve("game")));
    }

    @Test
    void unknownVersionDeploysNothing() throws Exception {
        launch(jar(null, "layout one"));
        // Without Implementation-Version the mod gets no ModContainer and must not even create the
        // config folder.
        assertFalse(Files.exists(config()));
    }

    @Test
    void leftoverTempFolderIsClearedAndTheDeployCompletes() throws Exception {
        // A leftover .fancymenu_temp must be removed rather than merged, so stale.txt never
        // reaches the deployed tree.
        Files.createDirectories(config().resolve(".fancymenu_temp"));
        Files.writeString(config().resolve(".fancymenu_temp/stale.txt"), "interrupted");
        launch(jar("1.0.0", "layout one"));
        assertFalse(Files.exists(config().resolve(".fancymenu_temp")));
        assertFalse(Files.exists(deployed("stale.txt")));
        assertEquals("1.0.0", read(deployed("reimagined_intro_version.txt")));
    }

    @Test
    void failedDeploysLeaveTheConfigAsItWas() throws Exception {
        launch(jar("1.0.0", "layout one"));

        // A jar without fancymenu/
        launch(jar("1.1.0", null));
        // Without a fancymenu/ tree nothing is deployed, and the 1.0.0 marker stays.
        assertEquals("1.0.0", read(deployed("reimagined_intro_version.txt")));

        // A jar that can't be opened: its central directory is cut off
        Path broken = jar("1.2.0", "layout two");
        byte[] bytes = Files.readAllBytes(broken);
        try (OutputStream out = Files.newOutputStream(broken)) {
            // The last 22 bytes are the end-of-central-directory record when the zip has no
            // comment. JarInputStream reads entries in order, so the 1.2.0 manifest is still found
            // and the failure comes later, when the mod reads the jar.
            out.write(Arrays.copyOf(bytes, bytes.length - 22));
        }
        launch(broken);
        assertEquals("1.0.0", read(deployed("reimagined_intro_version.txt")));
        assertEquals("layout one", read(deployed("customization/title_screen_layout.txt")));
        // After a failed deploy no temp folder may remain.
        assertFalse(Files.exists(config().resolve(".fancymenu_temp")));
        // Across all three launches no backup may remain, so a failed deploy must not leave one
        // behind.
        assertEquals(List.of(), backups());
    }
}
