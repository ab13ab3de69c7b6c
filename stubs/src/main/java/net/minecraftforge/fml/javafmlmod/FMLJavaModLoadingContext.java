// Stand-in for Forge's FMLJavaModLoadingContext (stubs/): the mod's own event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.IExtensionPoint;

public class FMLJavaModLoadingContext {
    private final IEventBus modEventBus = new IEventBus();
    private IExtensionPoint.DisplayTest displayTest = IExtensionPoint.DisplayTest.MATCH_VERSION;

    public IEventBus getModEventBus() { return modEventBus; }

    public void registerDisplayTest(IExtensionPoint.DisplayTest test) { displayTest = test; }

    public IExtensionPoint.DisplayTest displayTest() { return displayTest; }
}
