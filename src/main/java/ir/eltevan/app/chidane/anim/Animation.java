package ir.eltevan.app.chidane.anim;

import android.view.View;

/**
 * Base of the view animations: each one acts on its view.
 */
public abstract class Animation {

    /**
     * A subclass constructor sets this, and animate() acts on it.
     */
    protected View view;

    public abstract void animate();
}
