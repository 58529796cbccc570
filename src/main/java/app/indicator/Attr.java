/*
 * Integer constants in a final class, one per default circle, line, title or underline indicator
 * setting, each read by field name.
 */
package app.indicator;

public final class Attr {
	public static final int default_circle_indicator_centered = 0x7f030003 ;
	public static final int default_circle_indicator_snap = 0x7f030004 ;
	public static final int default_line_indicator_centered = 0x7f030005 ;
	public static final int default_title_indicator_selected_bold = 0x7f030006 ;
	public static final int default_underline_indicator_fades = 0x7f030007 ;
}
