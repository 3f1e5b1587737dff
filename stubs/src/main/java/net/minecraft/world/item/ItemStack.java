// Stand-in of Minecraft's ItemStack (the game can't be had here): an item with its count, damage,
// enchantment levels and data components.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    private final Item item;
    /**
     * The count here is fixed for life, while the game's stack count can change, as with shrink or
     * setCount.
     */
    private final int count;
    private int damage;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();
    private final Map<Identifier, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    private ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item getItem() {
        return this.item;
    }

    public boolean isEmpty() {
        return this.item == Items.AIR || this.count <= 0;
    }

    @SuppressWarnings("unchecked")
    public <T> T getOrDefault(DataComponentType<T> type, T fallback) {
        return (T) this.components.getOrDefault(type, fallback);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        this.components.put(type, value);
    }

    public int getDamageValue() {
        return this.damage;
    }

    /** Adds damage but stops one short of the item's last use, so the stack never breaks. */
    public void hurtWithoutBreaking(int amount, Player player) {
        // Unlike the game, Unbreaking and the player are ignored, so the whole amount lands for
        // any player.
        if (this.item.getMaxDamage() > 0) {
            this.damage = Math.min(this.damage + amount, this.item.getMaxDamage() - 1);
        }
    }

    public void enchant(Identifier enchantment, int level) {
        this.enchantments.put(enchantment, level);
    }

    public int getEnchantmentLevel(Identifier enchantment) {
        return this.enchantments.getOrDefault(enchantment, 0);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return this.item.use(level, player, hand);
    }

    /**
     * The game saves components under one components tag, while here damage, enchantments and
     * custom data sit at the top level.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", this.item.toString());
        tag.putInt("count", this.count);
        tag.putInt("damage", this.damage);
        CompoundTag enchantments = new CompoundTag();
        this.enchantments.forEach((id, level) -> enchantments.putInt(id.toString(), level));
        tag.put("enchantments", enchantments);
        tag.put("custom_data", getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag());
        return tag;
    }

    public static ItemStack parse(CompoundTag tag) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(tag.getStringOr("id", "minecraft:air")));
        ItemStack stack = new ItemStack(item == null ? Items.AIR : item, tag.getIntOr("count", 0));
        if (stack.isEmpty()) {
            return EMPTY;
        }
        stack.damage = tag.getIntOr("damage", 0);
        CompoundTag enchantments = tag.getCompoundOrEmpty("enchantments");
        for (String id : enchantments.keySet()) {
            stack.enchant(Identifier.parse(id), enchantments.getIntOr(id, 0));
        }
        CompoundTag customData = tag.getCompoundOrEmpty("custom_data");
        if (!customData.keySet().isEmpty()) {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(customData));
        }
        return stack;
    }

    @Override
    public String toString() {
        // The game's text starts with the count, as "1 minecraft:stick", but here the count is
        // left out.
        if (isEmpty()) {
            return "empty";
        }
        StringBuilder text = new StringBuilder(this.item.toString());
        if (this.item.getMaxDamage() > 0) {
            text.append(" damage=").append(this.damage).append('/').append(this.item.getMaxDamage());
        }
        this.enchantments.forEach((id, level) -> text.append(' ').append(id.path()).append('=').append(level));
        CustomData customData = getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return customData == CustomData.EMPTY ? text.toString() : text.append(" custom_data=").append(customData).toString();
    }
}
