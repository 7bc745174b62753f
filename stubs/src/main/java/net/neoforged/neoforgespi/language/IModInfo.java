// Stand-in for NeoForge's loader: a mod's metadata.
package net.neoforged.neoforgespi.language;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public interface IModInfo {
    /**
     * NeoForge's IModInfo declares more methods; one lets a lambda implement it.
     */
    ArtifactVersion getVersion();
}
