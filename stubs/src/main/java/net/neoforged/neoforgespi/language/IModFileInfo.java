// Stand-in for NeoForge's loader: the metadata of a mod's file.
package net.neoforged.neoforgespi.language;

import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {
    /**
     * NeoForge's IModFileInfo declares more methods; one lets a lambda implement it.
     */
    IModFile getFile();
}
