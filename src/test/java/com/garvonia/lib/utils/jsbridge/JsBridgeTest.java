/*
 * Tests JSBridge without a loaded page. setUp builds a plain Activity and WebView and registers
 * TestModule under the protocol "TestBridge", and call hands a raw prompt message to callJsPrompt
 * as onJsPrompt would. The tests pin the parameter-type codes used to match method signatures.
 * Well-formed messages must run static module methods and return the result as text, while any
 * mistake returns "". Each JSCallback reply must be posted as a javascript: URL on the main
 * looper, and injectJs must load the script defining the modules.
 */
package com.garvonia.lib.utils.jsbridge;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.garvonia.lib.activity.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private Activity activity;
    private WebView web;

    /**
     * Module "test" offers one static method for each case the tests need: a String result, an int
     * result and replies through a callback.
     */
    public static class TestModule implements JsModule {
        @Override
        public String getModuleName() {
            return "test";
        }

        public static String echo(Activity activity, String param) {
            return "echo:" + param;
        }

        public static int number(Activity activity, String param) {
            // A non-numeric param throws NumberFormatException, which the bridge must turn into an
            // empty answer.
            return Integer.parseInt(param);
        }

        public static void later(Activity activity, String param, JSCallback callback) {
            // Two replies from one call; the test sees them run as separate main-looper tasks.
            callback.apply(param);
            callback.apply(param.toUpperCase());
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        web = new WebView(activity);
        // setProtocol returns the config, so the module is registered on the same config.
        JSBridge.getConfig().setProtocol("TestBridge").registerModule(TestModule.class);
    }

    private String call(String message) {
        return JSBridge.callJsPrompt(activity, web, message);
    }

    @Test
    public void parameterListsGetTheirCodes() {
        // The first digit is the parameter count and the second picks the shape, so 31 is
        // (Activity, String, JSCallback). A subclass such as WebActivity counts as Activity, while
        // a list that does not start with Activity, or one holding Integer, gets 0.
        assertEquals(11, ParameterType.getParameterType(new Class[]{Activity.class}));
        assertEquals(21, ParameterType.getParameterType(new Class[]{Activity.class, JSCallback.class}));
        assertEquals(22, ParameterType.getParameterType(new Class[]{WebActivity.class, String.class}));
        assertEquals(23, ParameterType.getParameterType(new Class[]{Activity.class, WebView.class}));
        assertEquals(31, ParameterType.getParameterType(new Class[]{Activity.class, String.class, JSCallback.class}));
        assertEquals(32, ParameterType.getParameterType(new Class[]{Activity.class, WebView.class, JSCallback.class}));
        assertEquals(33, ParameterType.getParameterType(new Class[]{Activity.class, WebView.class, String.class}));
        assertEquals(41, ParameterType.getParameterType(new Class[]{Activity.class, WebView.class, String.class, JSCallback.class}));
        assertEquals(0, ParameterType.getParameterType(new Class[]{String.class, String.class}));
        assertEquals(0, ParameterType.getParameterType(new Class[]{Activity.class, Integer.class}));
    }

    @Test
    public void promptsRunTheModuleMethodAndMistakesAnswerEmpty() {
        assertEquals("echo:hi", call("TestBridge:{\"module\":\"test\",\"method\":\"echo\",\"param\":\"hi\",\"callback\":\"\"}"));
        assertEquals("42", call("TestBridge:{\"module\":\"test\",\"method\":\"number\",\"param\":\"42\",\"callback\":\"\"}"));
        // "x" fails to parse as a number, so the answer is empty.
        assertEquals("", call("TestBridge:{\"module\":\"test\",\"method\":\"number\",\"param\":\"x\",\"callback\":\"\"}"));
        // A message under another protocol name is ignored.
        assertEquals("", call("OtherBridge:{\"module\":\"test\",\"method\":\"echo\",\"param\":\"hi\",\"callback\":\"\"}"));
        assertEquals("", call("TestBridge:{\"module\":\"test\",\"method\":\"missing\",\"param\":\"\",\"callback\":\"\"}"));
        assertEquals("", call("TestBridge:{\"module\":\"nope\",\"method\":\"echo\",\"param\":\"\",\"callback\":\"\"}"));
        // A payload that is not JSON answers empty.
        assertEquals("", call("TestBridge:echo(hi)"));
        assertEquals("", call(null));
    }

    @Test
    public void callbackAnswersThePageLater() {
        // The method returns void, so the prompt answers "" at once and the replies come later for
        // callback id 7.
        assertEquals("", call("TestBridge:{\"module\":\"test\",\"method\":\"later\",\"param\":\"done\",\"callback\":7}"));
        // runOneTask runs only the first queued reply; idle then runs the rest.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("javascript:TestBridge.callbacks[7]('done');", shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:TestBridge.callbacks[7]('DONE');", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void injectedScriptDefinesTheModuleAndCallsTheReadyFunction() {
        JSBridge.injectJs(web);
        String script = shadowOf(web).getLastLoadedUrl();
        // The script creates window.TestBridge if absent and defines each module method as a
        // wrapper around TestBridge.call. That call sends through prompt, and the script then
        // calls onJsBridgeReady.
        assertTrue(script.startsWith("javascript:window.TestBridge = window.TestBridge || {};"));
        assertTrue(script.contains("TestBridge.test.echo = function(param, callback){return TestBridge.call('test', 'echo', param, callback);};"));
        assertTrue(script.contains("prompt('TestBridge:' + JSON.stringify("));
        assertTrue(script.contains("window.onJsBridgeReady"));
    }
}
