/*
 * Integer constants for default settings of the circle, title and underline indicators, such as
 * orientation, line position and fade timing.
 */
package app.indicator;

public final class Id {
	public static final int default_circle_indicator_orientation = 0x7f080004 ;
	public static final int default_title_indicator_footer_indicator_style = 0x7f080005 ;
	public static final int default_title_indicator_line_position = 0x7f080006 ;
	public static final int default_underline_indicator_fade_delay = 0x7f080007 ;
	public static final int default_underline_indicator_fade_length = 0x7f080008 ;
}
