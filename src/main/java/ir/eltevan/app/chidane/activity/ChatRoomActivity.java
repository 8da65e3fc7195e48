/*
 * Declares ChatRoomActivity as an empty class without members or base class.
 */
package ir.eltevan.app.chidane.activity;

public class ChatRoomActivity {

}
