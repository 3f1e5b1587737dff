// Stand-in of the game's single-player client (the game can't be had here): a console that runs
// the mods' entrypoints, starts a server on a world folder with one player, mirrors that player's
// dimension on its client level, and reads one command a line from standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.fabricmc.loader.FabricLoader;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public final class Main {
    private static final String USAGE = String.join("\n",
        "commands: give <slot 0-8|offhand> <item> [lure N] [luck N] | select <slot> | use [offhand]",
        "  | tp <x> <y> <z> [dimension] | tick [n] | status | save | restart | stop",
        "  | setblock <x> <y> <z> <block> | quit | join [name] | die | respawn | drop | pickup | hurt-items <amount>");

    private final Path world;
    private MinecraftServer server;
    private UUID localPlayer;
    private String playerName = "Player";
    private ClientLevel client;

    private Main(Path world) {
        this.world = world;
    }

    /**
     * Unlike the game's Main, which parses named launch options and opens a window, this takes
     * exactly one argument, the world folder, and exits with status 2 otherwise.
     */
    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.out.println("usage: java -javaagent:stubs/target/stubs.jar -cp <stubs jar>:<mod jar> " + Main.class.getName() + " <world folder>");
            System.exit(2);
        }
        // In the real game Fabric's loader calls these entrypoints, not Main; here they run before
        // any game object is made, main ones before client ones, the same order Fabric uses.
        FabricLoader.invokeEntrypoints("main");
        FabricLoader.invokeEntrypoints("client");
        Main console = new Main(Path.of(args[0]));
        // The real client starts its integrated server only when a world is opened from its menus;
        // here it starts at once, and the first join below makes the local player.
        console.server = new MinecraftServer(console.world);
        console.execute("join");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.strip());
            if (!console.execute(line.strip())) {
                return;
            }
        }
        console.execute("stop");
    }

    /** Runs one command; false once the server has stopped. */
    private boolean execute(String line) throws IOException {
        String[] words = line.split("\\s+");
        try {
            switch (words[0]) {
                case "stop" -> {
                    this.server.stopServer();
                    System.out.println("server stopped, world saved to " + this.world);
                    return false;
                }
                case "tick" -> {
                    int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int tick = 0; tick < ticks; tick++) {
                        this.server.tickServer();
                        syncClient();
                    }
                    System.out.println("ticked " + ticks);
                }
                case "status" -> status();
                case "save" -> {
                    this.server.saveAll();
                    System.out.println("saved " + this.world);
                }
                case "restart" -> {
                    List<String> online = this.server.getPlayerList().getPlayers().stream().map(ServerPlayer::getScoreboardName).toList();
                    this.server.stopServer();
                    this.server = new MinecraftServer(this.world);
                    this.client = null;
                    System.out.println("server restarted on " + this.world);
                    for (String name : online) {
                        execute("join " + name);
                    }
                }
                case "join" -> {
                    String name = words.length > 1 ? words[1] : this.playerName;
                    UUID uuid = UUIDUtil.createOfflinePlayerUUID(name);
                    if (this.server.getPlayerList().getPlayer(uuid) == null) {
                        this.server.getPlayerList().placeNewPlayer(name, uuid);
                    }
                    this.playerName = name;
                    if (this.localPlayer == null) {
                        this.localPlayer = uuid;
                    }
                    System.out.println(name + " joined as " + player());
                }
                case "setblock" -> {
                    Block block = Objects.requireNonNull(BuiltInRegistries.BLOCK.getValue(Identifier.parse(words[4])), "unknown block");
                    BlockPos pos = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                    player().level().setBlock(pos, block.defaultBlockState(), 3);
                    System.out.println("set " + pos + " to " + block);
                }
                default -> playerCommand(words);
            }
        } catch (RuntimeException exception) {
            System.out.println("could not run \"" + line + "\": " + exception);
            System.out.println(USAGE);
        }
        syncClient();
        return true;
    }

    private void playerCommand(String[] words) {
        ServerPlayer player = player();
        ServerLevel level = player.level();
        switch (words[0]) {
            case "give" -> {
                Item item = Objects.requireNonNull(BuiltInRegistries.ITEM.getValue(Identifier.parse(words[2])), "unknown item");
                ItemStack stack = new ItemStack(item);
                for (int i = 3; i + 1 < words.length; i += 2) {
                    stack.enchant(words[i].equals("lure") ? Enchantments.LURE : Enchantments.LUCK_OF_THE_SEA, Integer.parseInt(words[i + 1]));
                }
                if (words[1].equals("offhand")) {
                    player.setItemInHand(InteractionHand.OFF_HAND, stack);
                } else {
                    player.setSlot(Integer.parseInt(words[1]), stack);
                }
                System.out.println("gave " + stack + " in " + words[1]);
            }
            case "select" -> {
                player.setSelectedSlot(Integer.parseInt(words[1]));
                System.out.println("selected slot " + words[1] + ": " + player.getMainHandItem());
            }
            case "use" -> {
                InteractionHand hand = words.length > 1 && words[1].equals("offhand") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
                ItemStack stack = player.getItemInHand(hand);
                System.out.println("used " + stack + ": " + stack.use(level, player, hand) + "; now " + stack);
            }
            case "tp" -> {
                ServerLevel target = words.length > 4
                    ? Objects.requireNonNull(this.server.getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(words[4]))), "unknown dimension")
                    : level;
                player.teleportTo(target, Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                System.out.println("teleported " + player + " in " + target.dimension().identifier());
            }
            case "quit" -> {
                this.server.getPlayerList().remove(player);
                System.out.println(player.getScoreboardName() + " left; its old object's fishing link: " + player.fishing);
            }
            case "die" -> {
                player.kill(level);
                System.out.println(player.getScoreboardName() + " died; its old object's fishing link: " + player.fishing);
            }
            case "respawn" -> {
                if (player.isAlive()) {
                    throw new IllegalStateException(player.getScoreboardName() + " is alive");
                }
                System.out.println(player.getScoreboardName() + " respawned as " + this.server.getPlayerList().respawn(player));
            }
            case "drop" -> {
                ItemEntity item = new ItemEntity(level, player.getX(), player.getY(), player.getZ(), player.getMainHandItem());
                player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
                level.addFreshEntity(item);
                System.out.println("dropped " + item.getItem() + " as " + item);
            }
            case "pickup" -> {
                if (!player.getMainHandItem().isEmpty()) {
                    throw new IllegalStateException("the selected slot is not empty");
                }
                // Unlike the game, which picks up an item only when the player touches it and its
                // pickup delay is over, this takes the nearest item entity anywhere in the level;
                // with none, orElseThrow's exception is reported by execute.
                ItemEntity item = level.getAllEntities().stream()
                    .filter(entity -> entity instanceof ItemEntity).map(entity -> (ItemEntity) entity)
                    .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(player))).orElseThrow();
                player.setItemInHand(InteractionHand.MAIN_HAND, item.getItem());
                item.discard();
                System.out.println("picked up " + item.getItem());
            }
            case "hurt-items" -> {
                float amount = Float.parseFloat(words[1]);
                for (Entity entity : level.getAllEntities()) {
                    if (entity instanceof ItemEntity item && item.distanceToSqr(player) <= 64.0D) {
                        item.hurtServer(level, new DamageSource("generic"), amount);
                        System.out.println("hurt " + item + " by " + amount + (item.isRemoved() ? ", destroyed" : ""));
                    }
                }
            }
            default -> throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    /** The player the commands act as: the one who joined last. */
    private ServerPlayer player() {
        ServerPlayer player = this.server.getPlayerList().getPlayer(UUIDUtil.createOfflinePlayerUUID(this.playerName));
        if (player == null) {
            throw new IllegalStateException(this.playerName + " is not online: join first");
        }
        return player;
    }

    /** The client follows the local player's dimension and knows nothing while it is away. */
    private void syncClient() {
        ServerPlayer local = this.server.getPlayerList().getPlayer(this.localPlayer);
        // In the game the client keeps its level while the player is dead; here a dead or absent
        // local player drops the client level, so after a respawn every entity is spawned on the
        // client again.
        if (local == null || !local.isAlive()) {
            this.client = null;
            return;
        }
        if (this.client == null || this.client.dimension() != local.level().dimension()) {
            this.client = new ClientLevel(local.level().dimension());
        }
        this.client.sync(local.level());
    }

    private void status() {
        for (ServerPlayer player : this.server.getPlayerList().getPlayers()) {
            System.out.println("player " + player.getScoreboardName() + " " + player.getUUID() + (player.isAlive() ? "" : " (dead)")
                + " at " + player.position() + " in " + player.level().dimension().identifier() + ", selected slot " + player.getSelectedSlot());
            for (int slot = 0; slot < 9; slot++) {
                if (!player.getSlot(slot).isEmpty()) {
                    System.out.println("  slot " + slot + ": " + player.getSlot(slot));
                }
            }
            System.out.println("  offhand: " + player.getOffhandItem());
            System.out.println("  stats: " + player.getStats());
        }
        for (ServerLevel level : this.server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (!(entity instanceof Player)) {
                    System.out.println("entity " + entity + " in " + level.dimension().identifier() + " owner=" + owner(entity) + " saves " + entity.save());
                }
            }
        }
        this.server.getDataStorage().describe().forEach((id, data) -> System.out.println("saved data " + id + ": " + data));
        if (this.client != null) {
            System.out.println("client level " + this.client.dimension().identifier() + ":");
            for (Entity entity : this.client.getAllEntities()) {
                // The game builds each type's renderer once when resources load; here a new one is
                // made for every listed entity on each status call.
                EntityRenderer<?> renderer = EntityRenderers.createRenderer(entity.getType(), new EntityRendererProvider.Context());
                System.out.println("  " + entity + " owner=" + owner(entity) + " renderer=" + (renderer == null ? "no renderer" : renderer.getClass().getSimpleName()));
            }
        }
    }

    private static String owner(Entity entity) {
        if (!(entity instanceof Projectile projectile)) {
            return "n/a";
        }
        Entity owner = projectile.getOwner();
        return owner == null ? "none" : owner.getType() + "#" + owner.getId();
    }
}
