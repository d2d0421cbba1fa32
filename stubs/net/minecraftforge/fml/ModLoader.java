// Stand-in (host stub) for Forge's mod loader: starts the client on a game folder, registers the mod's
// @Mod.EventBusSubscriber classes (by bus and side), builds the @Mod class and posts the setup events.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class ModLoader {
    private static Object loaded;

    private ModLoader() {}

    /**
     * Loads {@code modClass} into a game started on {@code gameFolder}; {@code otherMods} are the ids of the
     * other (stand-in) mods this run installs. A JVM loads one mod once.
     */
    public static synchronized Object load(Path gameFolder, Class<?> modClass, String... otherMods) {
        if (loaded != null) throw new IllegalStateException("A mod is already loaded in this JVM");
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null) throw new IllegalArgumentException(modClass + " is not a @Mod class");
        Set<String> mods = new HashSet<>(Arrays.asList(otherMods));
        mods.add(mod.value());
        ModList.get().setMods(mods);
        Minecraft.start(gameFolder);
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (Class<?> type : classesIn(modClass)) {
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !sub.modid().isEmpty() && !sub.modid().equals(mod.value())) continue;
            if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }
        ModLoadingContext.get().setActiveMod(mod.value());
        try {
            loaded = modClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not build " + modClass, e);
        }
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        return loaded;
    }

    /** Every top-level and nested class in the mod class's package and below, from folders on the class path. */
    private static List<Class<?>> classesIn(Class<?> modClass) {
        String pkg = modClass.getPackageName();
        List<Class<?>> out = new ArrayList<>();
        try {
            for (URL root : Collections.list(modClass.getClassLoader().getResources(pkg.replace('.', '/')))) {
                if (!"file".equals(root.getProtocol())) continue;
                Path dir = Path.of(root.toURI());
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                        String rel = dir.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                        Class<?> type = Class.forName(pkg + "." + rel.substring(0, rel.length() - 6), false, modClass.getClassLoader());
                        if (!Modifier.isPrivate(type.getModifiers())) out.add(type);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
