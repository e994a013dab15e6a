/*
 * Hosts the Cocos2d-x game activity and loads the native game library. It creates the single
 * OpMain helper in onCreate and forwards each lifecycle, back-key, purchase and activity-result
 * event to it. Billing results go to GooglePlayBillingUtil first; a result it does not claim
 * reaches the superclass and may start a Google Play games reconnect. Every later callback assumes
 * onCreate has already assigned opMain.
 */
package com.dortevex.cookieblast.free;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.common.utils.GooglePlayBillingUtil;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.elrilin.op.OpMain;
import com.umeng.mobclickcpp.MobClickCppHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MainActivity extends Cocos2dxActivity {

    final static String TAG = "CandySwap";
    /**
     * Static, so native-facing code can reach it without an instance. It is assigned only in
     * onCreate, and every lifecycle override below dereferences it.
     */
    public static OpMain opMain;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A true return means the billing helper consumed the result, as the log line says, so the
        // superclass call and the reconnect are both skipped.
        if (!GooglePlayBillingUtil.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            // Any result other than RESULT_CANCELED (not only RESULT_OK) triggers a fresh Google
            // Play games connection attempt.
            if (resultCode != RESULT_CANCELED) {
                opMain.googleConnet();
            }
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    static {
        // Runs once when the class is initialized, before onCreate. This binds the native methods
        // declared in OpMain by the time the game calls them.
        MobClickCppHelper.loadLibrary();
        System.loadLibrary("game");

    }

    @Override
    public void paySucc(final String skuID) {
        System.out.println("MainActivity  paySucc iD" + skuID);
        // The SKU reaches native code on the Cocos2d-x GL thread rather than on the caller's
        // thread.
        runOnGLThread(new Runnable() {

            @Override
            public void run() {
                OpMain.paySucc(skuID);
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Facebook SDK is initialized before OpMain is built and before AppEventsLogger is
        // used in onResume.
        FacebookSdk.sdkInitialize(getApplicationContext());
        Window window = this.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        String sku = "com.dortevex.cookieblast.coins1,com.dortevex.cookieblast.coins2,com.dortevex.cookieblast.coins3,com.dortevex.cookieblast.coins4,com.dortevex.cookieblast.coins5";

        // Constructing OpMain starts the ad SDK, Google Play games, push, the launch interstitial
        // and the banner. It also starts billing for the comma-separated SKU list above.
        opMain = new OpMain(this, base64EncodedPublicKey, sku);

        try {
            // Logs a Base64 SHA hash of each signing certificate of this package. A lookup failure
            // is swallowed and startup continues.
            PackageInfo info = this.getPackageManager().getPackageInfo("com.dortevex.cookieblast.free", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // digest() resets the MessageDigest, so the hash is taken once for both prints.
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("KeyHash1:", keyHash);
                System.out.println("KeyHash1:" + keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        MobClickCppHelper.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this);
        opMain.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        opMain.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.activateApp(this);
        opMain.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("onStop...");
        opMain.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy...");
        opMain.onDestroy();
    }

    @Override
    public void finish() {

        // OpMain.finish calls native exitApp and clears its static instance before the activity
        // itself finishes.
        opMain.finish();
        super.finish();

        System.out.println("finish...");
    }

    @Override
    public void onBackPressed() {
        // The superclass is never called, so back never closes the activity directly. OpMain shows
        // an exit prompt, and its exit action kills the process.
        OpMain.callOnBackPressed();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // Uses 5-6-5 colour bits, no alpha and a 16-bit depth buffer alongside the stencil.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // 8-bit stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    public static void showLog(String str) {
        Log.e("showlog", str);
    }
}
