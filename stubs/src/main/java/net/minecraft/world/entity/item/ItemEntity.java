// Stand-in of Minecraft's ItemEntity (the game can't be had here): a dropped stack that despawns
// after 6000 ticks and is destroyed when its 5 health are taken.
package net.minecraft.world.entity.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;

    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int health = 5;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() {
        return this.item;
    }

    @Override
    public void tick() {
        if (!level().isClientSide() && ++this.age >= LIFETIME) {
            discard();
        }
    }

    /**
     * Unlike the game, no damage source is checked for immunity, so any hit counts.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        this.health = (int) (this.health - amount);
        if (this.health <= 0) {
            discard();
        }
        return true;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.store("Item", this.item.save());
        output.putInt("Age", this.age);
        output.putInt("Health", this.health);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        this.item = ItemStack.parse(input.getCompoundOrEmpty("Item"));
        this.age = input.getIntOr("Age", 0);
        this.health = input.getIntOr("Health", 5);
    }
}
