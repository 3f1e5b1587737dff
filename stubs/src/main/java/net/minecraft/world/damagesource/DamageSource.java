// Stand-in of Minecraft's DamageSource (the game can't be had here): only the kind of damage.
package net.minecraft.world.damagesource;

public record DamageSource(String type) {
}
