/*
 * Stand-in for the page's side of a WebView: under Robolectric no script runs, so what the app hands
 * a WebView to evaluate or load is printed, one line each ("page <- <script>", "page load <url>"),
 * for the host stand-in and the tests to read. It takes the size its layout gives it, as a page
 * does. The rest is Robolectric's own WebView shadow.
 */
package device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Map;

@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        System.out.println("page <- " + script);
        super.evaluateJavascript(script, callback);
    }

    @Implementation
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        System.out.println("page load " + url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    @RealObject
    private WebView realWebView;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return reflector(ViewFrame.class, realWebView).setFrame(left, top, right, bottom);
    }

    /** View's own setFrame, which Robolectric's WebView leaves out. */
    @ForType(View.class)
    interface ViewFrame {
        @Direct
        boolean setFrame(int left, int top, int right, int bottom);
    }
}
