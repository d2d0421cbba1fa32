// Stand-in (host stub) for Forge's FMLCommonSetupEvent (mod bus).
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
