// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterMenuScreensEvent: skeleton, written from the mod's calls.
package net.neoforged.neoforge.client.event;

public class RegisterMenuScreensEvent {
}
