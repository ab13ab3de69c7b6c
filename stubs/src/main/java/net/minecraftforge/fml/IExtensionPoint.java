// Stand-in for Forge's IExtensionPoint (stubs/).
package net.minecraftforge.fml;

public interface IExtensionPoint {
    enum DisplayTest { MATCH_VERSION, IGNORE_SERVER_VERSION, IGNORE_ALL_VERSION }
}
