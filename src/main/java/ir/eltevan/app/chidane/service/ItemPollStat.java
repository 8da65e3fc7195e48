/*
 * Plain data holder for poll statistics. percent is an int, so it cannot hold fractional
 * percentages.
 */
package ir.eltevan.app.chidane.service;

public class ItemPollStat {
	public int id;
	public int count;
	public String name;
	public int percent;
}
