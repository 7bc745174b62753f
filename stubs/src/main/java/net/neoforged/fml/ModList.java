// Stand-in for NeoForge's loader: the loaded mods by id, filled by ExampleLoader.
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.neoforged.neoforgespi.language.IModFileInfo;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> containers = new HashMap<>();
    private final Map<String, IModFileInfo> files = new HashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** A null container leaves the mod without one, as when its version is unknown. */
    public void register(String modId, ModContainer container, IModFileInfo file) {
        // NeoForge's ModList has no public register; here a repeat call for an id replaces both
        // entries.
        containers.put(modId, container);
        files.put(modId, file);
    }

    public Optional<ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }

    public IModFileInfo getModFileById(String modId) {
        return files.get(modId);
    }
}
