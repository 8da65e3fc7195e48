package ir.eltevan.app.chidane.getjson;

import ir.eltevan.app.chidane.library.Urls;

/**
 * Registers the device, with the same details as a trace, on the app's first run.
 */
public class PostAndroidDevice {

    /**
     * Sending happens in the constructor, so creating an instance is the call.
     */
    public PostAndroidDevice() {
        PostTrace.post(Urls.ANDROID_DEVICE);
    }
}
