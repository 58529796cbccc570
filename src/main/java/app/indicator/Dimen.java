/*
 * Integer constants, one per default size setting of the circle, line and title indicators, such
 * as radius, stroke and line widths, paddings and text size, kept as static fields.
 */
package app.indicator;

/**
 * The values rise by one in field order, and each is a compile-time constant, so changing one
 * means recompiling every class that reads it.
 */
public final class Dimen {
	public static final int default_circle_indicator_radius = 0x7f05005a ;
	public static final int default_circle_indicator_stroke_width = 0x7f05005b ;
	public static final int default_line_indicator_gap_width = 0x7f05005c ;
	public static final int default_line_indicator_line_width = 0x7f05005d ;
	public static final int default_line_indicator_stroke_width = 0x7f05005e ;
	public static final int default_title_indicator_clip_padding = 0x7f05005f ;
	public static final int default_title_indicator_footer_indicator_height = 0x7f050060 ;
	public static final int default_title_indicator_footer_indicator_underline_padding = 0x7f050061 ;
	public static final int default_title_indicator_footer_line_height = 0x7f050062 ;
	public static final int default_title_indicator_footer_padding = 0x7f050063 ;
	public static final int default_title_indicator_text_size = 0x7f050064 ;
	public static final int default_title_indicator_title_padding = 0x7f050065 ;
	public static final int default_title_indicator_top_padding = 0x7f050066 ;
}
