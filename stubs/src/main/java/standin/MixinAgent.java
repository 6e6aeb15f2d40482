// Part of the stand-in host: bootstraps the real Mixin library in place of Forge's loader.
package standin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.Arrays;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/** Java agent: {@code -javaagent:stubs.jar=<config>[,server]} applies the named mixin config. */
public final class MixinAgent implements ClassFileTransformer {
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/", "com/google/gson/", "org/joml/", "org/slf4j/", "standin/"};
    /**
     * Unlike under Forge's loader, a class first loaded while another is being transformed passes
     * through unchanged, so mixins aimed at it never apply.
     */
    private static final ThreadLocal<Boolean> BUSY = ThreadLocal.withInitial(() -> false);

    private final IMixinTransformer transformer;

    private MixinAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    public static void premain(String args, Instrumentation inst) throws Exception {
        String[] parts = args.split(",");
        MixinBootstrap.init();
        Mixins.addConfiguration(parts[0]);
        boolean server = parts.length > 1 && parts[1].equals("server");
        MixinEnvironment.getDefaultEnvironment().setSide(server ? MixinEnvironment.Side.SERVER : MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        inst.addTransformer(new MixinAgent(MixinService.factory.createTransformer()));
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (name == null || BUSY.get() || Arrays.stream(SKIPPED).anyMatch(name::startsWith)) {
            return null;
        }
        BUSY.set(true);
        try {
            String dotted = name.replace('/', '.');
            return transformer.transformClassBytes(dotted, dotted, bytes);
        } catch (Throwable t) {
            t.printStackTrace();
            Runtime.getRuntime().halt(1);
            return null;
        } finally {
            BUSY.set(false);
        }
    }
}
