// Stand-in for NeoForge's loader: an example start that does the loader's part for this mod and no more.
package net.neoforged.fml.loading;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarInputStream;

import com.valnonia.reimaginedintro.ReimaginedIntro;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public class ExampleLoader {

    /** Arguments: the mod's jar, the game folder, and optionally the side (client or dedicated_server). */
    public static void main(String[] args) throws Exception {
        load(Path.of(args[0]), Path.of(args[1]), args.length > 2 ? Dist.valueOf(args[2].toUpperCase()) : Dist.CLIENT);
    }

    public static void load(Path jar, Path gameDir, Dist dist) throws Exception {
        FMLEnvironment.dist = dist;
        FMLPaths.gameDir = gameDir;
        String version;
        try (JarInputStream in = new JarInputStream(Files.newInputStream(jar))) {
            version = in.getManifest().getMainAttributes().getValue("Implementation-Version");
        }
        // The version comes from the manifest's Implementation-Version, and the mod file is three
        // nested lambdas ending at the jar, not loader metadata.
        ModContainer container = version == null ? null
                : new ModContainer(() -> new DefaultArtifactVersion(version));
        ModList.get().register(ReimaginedIntro.class.getAnnotation(Mod.class).value(), container,
                () -> () -> () -> jar);
        new ReimaginedIntro();
    }
}
