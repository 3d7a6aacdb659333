// Stand-in for ModContainer (NeoForge FML): the loaded mod handed to its constructor.
package net.neoforged.fml;

public class ModContainer {
}
