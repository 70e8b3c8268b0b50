/*
 * The coremod's start: Forge's launcher makes this loading plugin (named FMLCorePlugin in the
 * jar's manifest) and registers the transformer it names, which applies every @Transform method
 * of both parts to the class it names.
 */
package com.evsano;

import net.minecraftforge.fml.relauncher.IFMLLoadingPlugin;

import java.util.Map;

public class EvsanoLoadingPlugin implements IFMLLoadingPlugin {
    @Override
    public String[] getASMTransformerClass() {
        return new String[]{EvsanoTransformer.class.getName()};
    }

    public String getModContainerClass() {
        return null;
    }

    public String getSetupClass() {
        return null;
    }

    public void injectData(Map<String, Object> data) {
    }

    public String getAccessTransformerClass() {
        return null;
    }
}
