// Stand-in of Minecraft's Player (the game can't be had here): a 9-slot hotbar with a selected
// slot, an off hand, counted stats and the hook it is fishing with.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.stats.Stat;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * The game's inventory also holds 27 more slots and armour, while this one has only the hotbar and
 * the off hand.
 */
public class Player extends Entity {
    public FishingHook fishing;
    private final ItemStack[] hotbar = new ItemStack[9];
    private ItemStack offhand = ItemStack.EMPTY;
    private int selected;
    private final Map<String, Integer> stats = new TreeMap<>();

    public Player(EntityType<? extends Player> type, Level level) {
        super(type, level);
        Arrays.fill(this.hotbar, ItemStack.EMPTY);
    }

    @Override
    public void remove(RemovalReason reason) {
        super.remove(reason);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? this.hotbar[this.selected] : this.offhand;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            this.hotbar[this.selected] = stack;
        } else {
            this.offhand = stack;
        }
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return this.offhand;
    }

    public ItemStack getSlot(int slot) {
        return this.hotbar[slot];
    }

    public void setSlot(int slot, ItemStack stack) {
        this.hotbar[slot] = stack;
    }

    public int getSelectedSlot() {
        return this.selected;
    }

    public void setSelectedSlot(int slot) {
        this.selected = slot;
    }

    /**
     * The game's eye height follows the pose, but here it is always 1.62.
     */
    public double getEyeY() {
        return getY() + 1.62D;
    }

    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(getYRot());
        double pitch = Math.toRadians(getXRot());
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /**
     * In the game only the server player counts stats, and they are kept apart from entity data;
     * here any player counts them into its own save.
     */
    public void awardStat(Stat<?> stat) {
        this.stats.merge(stat.getName(), 1, Integer::sum);
    }

    public Map<String, Integer> getStats() {
        return this.stats;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        CompoundTag inventory = new CompoundTag();
        for (int slot = 0; slot < this.hotbar.length; slot++) {
            inventory.put(String.valueOf(slot), this.hotbar[slot].save());
        }
        inventory.put("offhand", this.offhand.save());
        output.store("Inventory", inventory);
        output.putInt("SelectedItemSlot", this.selected);
        CompoundTag stats = new CompoundTag();
        this.stats.forEach(stats::putInt);
        output.store("Stats", stats);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        CompoundTag inventory = input.getCompoundOrEmpty("Inventory");
        for (int slot = 0; slot < this.hotbar.length; slot++) {
            this.hotbar[slot] = ItemStack.parse(inventory.getCompoundOrEmpty(String.valueOf(slot)));
        }
        this.offhand = ItemStack.parse(inventory.getCompoundOrEmpty("offhand"));
        this.selected = input.getIntOr("SelectedItemSlot", 0);
        CompoundTag stats = input.getCompoundOrEmpty("Stats");
        stats.keySet().forEach(name -> this.stats.put(name, stats.getIntOr(name, 0)));
    }
}
