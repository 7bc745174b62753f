// Stand-in for NeoForge's loader: a mod's file and what it holds.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /**
     * NeoForge's IModFile declares more methods; one lets a lambda implement it.
     */
    Contents getContents();

    interface Contents {
        /** The mod's jar. */
        Path getPrimaryPath();
    }
}
