// Stand-in of Fabric Loader (Fabric can't be had here). As a java agent it brings up the real Mixin
// library, adds the mixin config of every fabric.mod.json on the class path (side CLIENT: the
// console is single player) and transforms the classes as they load; invokeEntrypoints then
// calls the mods' "main" or "client" entrypoints, once each.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinServiceBootstrap;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.MixinService;

public class FabricLoader implements IMixinServiceBootstrap, IGlobalPropertyService {
    /** Classes Mixin never changes: the JDK, Mixin and ASM, this loader and the libraries. */
    private static final Pattern UNTOUCHED = Pattern.compile(
        "(java|javax|jdk|sun|com/sun|org/spongepowered|org/objectweb/asm|net/fabricmc/loader|com/google|org/slf4j|org/junit|org/apache|org/opentest4j)/");
    private static final Map<IPropertyKey, Object> PROPERTIES = new HashMap<>();
    private static final Set<String> INVOKED = new HashSet<>();

    public static void premain(String arguments, Instrumentation instrumentation) {
        System.setProperty("mixin.service", LoaderMixinService.class.getName());
        System.setProperty("mixin.bootstrapService", FabricLoader.class.getName());
        MixinBootstrap.init();
        for (JsonObject mod : mods()) {
            // Each fabric.mod.json is taken to hold a mixins array of plain config names. Fabric
            // Loader also accepts a mod without that key, and entries written as objects with a
            // config name and an environment.
            for (JsonElement config : mod.getAsJsonArray("mixins")) {
                Mixins.addConfiguration(config.getAsString());
            }
        }
        LoaderMixinService.phaseConsumer.accept(MixinEnvironment.Phase.DEFAULT);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        IMixinTransformer transformer = ((LoaderMixinService) MixinService.getService()).createTransformer();
        // Selects the configs now rather than inside the first class load.
        transformer.couldTransformClass(MixinEnvironment.getCurrentEnvironment(), "java.lang.Object");
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null || loader == null || redefined != null || UNTOUCHED.matcher(name).lookingAt()) {
                    return null;
                }
                try {
                    String className = name.replace('/', '.');
                    byte[] transformed = transformer.transformClassBytes(className, className, bytes);
                    return transformed == bytes ? null : transformed;
                } catch (Throwable throwable) {
                    // The JVM ignores a transformer's exceptions, so a broken class is made to fail
                    // loading instead of loading without its mixins.
                    System.err.println("Mixin could not transform " + name + ": " + throwable);
                    throwable.printStackTrace();
                    return new byte[] {0};
                }
            }
        });
    }

    private static List<JsonObject> mods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(new JsonParser().parse(reader).getAsJsonObject());
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return mods;
    }

    /** Calls each mod's entrypoints under key ("main" or "client"); a second call does nothing. */
    public static synchronized void invokeEntrypoints(String key) {
        if (!INVOKED.add(key)) {
            return;
        }
        for (JsonObject mod : mods()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) {
                continue;
            }
            for (JsonElement entrypoint : entrypoints.getAsJsonArray(key)) {
                try {
                    // Each entrypoint is read as a plain class name and built through its
                    // no-argument constructor. Fabric Loader also accepts entries written as
                    // objects naming a language adapter, and references to a static method or
                    // field written as Class::member.
                    Object instance = Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance();
                    switch (instance) {
                        case ModInitializer initializer when key.equals("main") -> initializer.onInitialize();
                        case ClientModInitializer initializer when key.equals("client") -> initializer.onInitializeClient();
                        default -> throw new IllegalStateException(entrypoint + " is no " + key + " entrypoint");
                    }
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Could not create entrypoint " + entrypoint, exception);
                }
            }
        }
    }

    @Override
    public String getName() {
        return "Fabric stand-in";
    }

    @Override
    public String getServiceClassName() {
        return LoaderMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }

    @Override
    public IPropertyKey resolveKey(String name) {
        return new Key(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key) {
        return (T) PROPERTIES.get(key);
    }

    @Override
    public void setProperty(IPropertyKey key, Object value) {
        PROPERTIES.put(key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key, T defaultValue) {
        return (T) PROPERTIES.getOrDefault(key, defaultValue);
    }

    @Override
    public String getPropertyString(IPropertyKey key, String defaultValue) {
        Object value = PROPERTIES.get(key);
        return value == null ? defaultValue : value.toString();
    }

    private record Key(String name) implements IPropertyKey {
    }
}
