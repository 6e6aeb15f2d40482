// Stand-in for Iris's API: reports whether a shadow pass is being drawn.
package net.irisshaders.iris.api.v0;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    private boolean shadowPass;

    public static IrisApi getInstance() { return INSTANCE; }

    public boolean isRenderingShadowPass() { return shadowPass; }

    /** Runs the draw as the shadow pass. */
    public void renderShadowPass(Runnable draw) {
        boolean was = shadowPass;
        shadowPass = true;
        try { draw.run(); } finally { shadowPass = was; }
    }
}
