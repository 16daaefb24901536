// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientTickEvent: skeleton, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class ClientTickEvent {
}
