/*
 * Plain data holder for a question, its answer and an active flag.
 */
package ir.eltevan.app.chidane.service;

public class ItemFaq {
	public int id;
	public String question;
	public String answer;
	public boolean is_active;
	public int lang_id;
}
