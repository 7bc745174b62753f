// Stand-in for NeoForge's loader: the config folder of the game folder, which ExampleLoader sets.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    static Path gameDir;

    public Path get() {
        // Recomputed from gameDir on each call; NeoForge's FMLPaths fixes its paths once at
        // startup.
        return gameDir.resolve("config");
    }
}
