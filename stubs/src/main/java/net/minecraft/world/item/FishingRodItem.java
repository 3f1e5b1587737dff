// Stand-in of Minecraft's FishingRodItem (the game can't be had here): casts a hook, or takes the
// hook that is out back in.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

public class FishingRodItem extends Item {
    public FishingRodItem(int maxDamage) {
        super(maxDamage);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!level.isClientSide()) {
            if (player.fishing != null) {
                player.fishing.discard();
                player.fishing = null;
            } else {
                level.addFreshEntity(new FishingHook(player, level, 0, 0));
            }
        }
        return InteractionResult.SUCCESS;
    }
}
