package com.evvitor.client;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;

/**
 * Reports whether Iris is currently rendering a shadow pass.
 *
 * <p>The Iris API class is never referenced directly, so this class loads and runs
 * without Iris present. The API is looked up reflectively under both of its package
 * names, the method's return type is checked, and the call is cached as a
 * {@link MethodHandle}. An absent or mismatched API yields {@code false}.
 */
public final class ShaderPassBridge {
    private static boolean resolved;

    /** Bound {@code IrisApi.getInstance().isRenderingShadowPass()}; null when unavailable. */
    private static MethodHandle shadowPass;

    private ShaderPassBridge() {}

    /** Whether the current render pass is a shadow pass; false without Iris. */
    public static boolean isShadowPass() {
        if (!resolved) resolve();
        MethodHandle query = shadowPass;
        if (query == null) return false;
        try {
            // invokeExact needs the exact ()boolean type, which the asType call in resolve
            // guarantees.
            return (boolean) query.invokeExact();
        } catch (Throwable t) {
            // A runtime failure must not break rendering; the query is dropped and not retried.
            if (t instanceof VirtualMachineError vme) throw vme;
            if (t instanceof ThreadDeath death) throw death;
            shadowPass = null;
            return false;
        }
    }

    private static void resolve() {
        // Set before the lookup so a failed resolution is not attempted again.
        resolved = true;
        for (String name : new String[]{
                "net.irisshaders.iris.api.v0.IrisApi",
                "net.coderbot.iris.api.v0.IrisApi"
        }) {
            try {
                // Loaded without initializing, so probing a package name runs no static
                // initializers.
                Class<?> api = Class.forName(name, false, ShaderPassBridge.class.getClassLoader());
                Method method = api.getMethod("isRenderingShadowPass");
                // A method with another return type would break the boolean cast, so the next
                // package name is tried.
                if (method.getReturnType() != boolean.class) continue;
                Object instance = api.getMethod("getInstance").invoke(null);
                shadowPass = MethodHandles.publicLookup().unreflect(method)
                        .bindTo(instance)
                        .asType(MethodType.methodType(boolean.class));
                return;
            } catch (ReflectiveOperationException | LinkageError | SecurityException e) {
                // Try the next package name; if none resolves, shadowPass stays null.
            }
        }
    }
}
