package com.garvonia.lib.model;

/**
 * One ad event as reported to the event log.
 */
public class EventInfo {
	/**
	 * All fields are kept as text, including the event time t.
	 */
	public String page;
	public String adtype;
	public String event;
	/**
	 * Time of the event in milliseconds.
	 */
	public String t;
	public String net;
	public String res;
	/**
	 * Package name of the advertised app.
	 */
	public String obj;
	/**
	 * Market the advertised app comes from.
	 */
	public String src;
}
