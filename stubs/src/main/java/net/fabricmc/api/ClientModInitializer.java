// Stand-in for the Fabric loader's ClientModInitializer: the entrypoint type that the start calls.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
