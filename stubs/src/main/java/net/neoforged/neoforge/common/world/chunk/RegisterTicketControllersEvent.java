// Stand-in for NeoForge's net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent: makes ticket controllers usable (plain, written from the mod's calls).
package net.neoforged.neoforge.common.world.chunk;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterTicketControllersEvent extends Event implements IModBusEvent {
    public void register(TicketController controller) {
        TicketController.register(controller);
    }
}
