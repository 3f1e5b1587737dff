// Stand-in of Minecraft's EntityRenderer (the game can't be had here; nothing is drawn).
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
}
