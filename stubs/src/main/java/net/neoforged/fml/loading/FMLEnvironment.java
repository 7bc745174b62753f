// Stand-in for NeoForge's loader: the side, set by ExampleLoader.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    static Dist dist;

    public static Dist getDist() {
        return dist;
    }
}
