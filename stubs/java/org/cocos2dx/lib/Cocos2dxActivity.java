// Stand-in for the Cocos2d-x engine's Cocos2dxActivity; the real engine is not available on this machine.
package org.cocos2dx.lib;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends BaseGameActivity {

    /** No renderer exists here, so one daemon thread named "GLThread" plays the GL thread. */
    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the engine, no native library is loaded and no renderer set.
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(onCreateView());
        setContentView(frameLayout);
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    /**
     * Engine-side hook a completed purchase is delivered to. The stand-in base does nothing;
     * subclasses override it.
     */
    public void paySucc(String sku) {
    }

    public void runOnGLThread(Runnable runnable) {
        GL_THREAD.execute(runnable);
    }
}
