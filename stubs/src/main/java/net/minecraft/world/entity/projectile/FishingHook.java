// Stand-in of Minecraft's FishingHook (the game can't be had here): thrown from the player's eye
// along its look, it falls until it rests on a block. It is dropped when its player is gone, dead,
// holds no rod or is more than 32 blocks away; reeling in a resting hook costs the rod one use.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.slf4j.LoggerFactory;

public class FishingHook extends Projectile {
    private static final double MAX_DISTANCE = 32.0D;

    private final int luck;
    private final int lureSpeed;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        this(type, level, 0, 0);
    }

    private FishingHook(EntityType<? extends FishingHook> type, Level level, int luck, int lureSpeed) {
        super(type, level);
        this.luck = luck;
        this.lureSpeed = lureSpeed;
    }

    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        this(EntityTypes.FISHING_BOBBER, level, luck, lureSpeed);
        setOwner(player);
        // The game offsets the start and adds random spread, while here the hook flies straight
        // along the look at 0.6.
        snapTo(player.getX(), player.getEyeY(), player.getZ(), player.getYRot(), player.getXRot());
        setDeltaMovement(player.getLookAngle().scale(0.6D));
    }

    public Player getPlayerOwner() {
        return getOwner() instanceof Player player ? player : null;
    }

    @Override
    public void setOwner(Entity owner) {
        super.setOwner(owner);
        if (owner instanceof Player player) {
            player.fishing = this;
        }
    }

    @Override
    public void tick() {
        Player player = getPlayerOwner();
        if (player == null) {
            discard();
            return;
        }
        if (level().isClientSide() || !shouldStopFishing(player)) {
            move();
        }
    }

    /**
     * The game collides fully and floats on water, while here the hook stops on the first solid
     * block.
     */
    private void move() {
        if (this.onGround) {
            return;
        }
        Vec3 next = position().add(getDeltaMovement().x, getDeltaMovement().y, getDeltaMovement().z);
        BlockPos below = BlockPos.containing(next.x, next.y, next.z);
        if (!level().getBlockState(below).isAir()) {
            setPos(next.x, below.y() + 1.0D, next.z);
            setDeltaMovement(Vec3.ZERO);
            this.onGround = true;
        } else {
            setPos(next.x, next.y, next.z);
            setDeltaMovement(getDeltaMovement().scale(0.92D).add(0.0D, -0.03D, 0.0D));
        }
    }

    private boolean shouldStopFishing(Player player) {
        boolean holdsRod = player.getMainHandItem().getItem() instanceof FishingRodItem
            || player.getOffhandItem().getItem() instanceof FishingRodItem;
        if (!player.isRemoved() && player.isAlive() && holdsRod && distanceToSqr(player) <= MAX_DISTANCE * MAX_DISTANCE) {
            return false;
        }
        discard();
        return true;
    }

    private int retrieve(ItemStack stack) {
        Player player = getPlayerOwner();
        if (level().isClientSide() || player == null || shouldStopFishing(player)) {
            return 0;
        }
        // The game charges 2 uses for a resting hook, but here it charges 1.
        int damage = this.onGround ? 1 : 0;
        discard();
        return damage;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        super.recreateFromPacket(packet);
        if (getPlayerOwner() == null) {
            LoggerFactory.getLogger("minecraft").error("Failed to recreate fishing hook on client: entity {} is not a valid owner", packet.getData());
            discard();
        }
    }
}
