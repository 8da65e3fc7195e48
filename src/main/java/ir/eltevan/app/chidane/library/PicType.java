/*
 * Holds one process-wide int type, 0 until set, through static accessors.
 */
package ir.eltevan.app.chidane.library;

public class PicType {
    static int Type = 0;

    public static void setType(int type) {
        Type = type;
    }

    public static int getType() {
        return Type;
    }
}
