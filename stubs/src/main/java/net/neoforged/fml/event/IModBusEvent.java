// Stand-in for NeoForge's net.neoforged.fml.event.IModBusEvent: marker for events posted on a mod bus (plain, written from the mod's calls).
package net.neoforged.fml.event;

public interface IModBusEvent {
}
