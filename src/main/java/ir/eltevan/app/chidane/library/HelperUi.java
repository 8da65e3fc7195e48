package ir.eltevan.app.chidane.library;

import android.view.View;

import java.lang.reflect.Field;

/**
 * Base of the screens' Ui holders: parseUi binds each public View field to the view whose id has
 * the field's name, and leaves it null when the layout has no such id.
 */
public class HelperUi {

    public HelperUi() {
    }

    protected void parseUi(View root) {
        String pkg = root.getContext().getPackageName();
        // getFields lists only public fields, inherited ones too; a private View field is skipped,
        // and a final one makes set throw.
        for (Field field : getClass().getFields()) {
            if (!View.class.isAssignableFrom(field.getType()))
                continue;
            // getIdentifier gives 0 for an unknown name, hence null.
            int id = root.getResources().getIdentifier(field.getName(), "id", pkg);
            try {
                field.set(this, id == 0 ? null : root.findViewById(id));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
