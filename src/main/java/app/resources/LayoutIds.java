/*
 * Holds named int constants only, set from literals, so the compiler copies each value into the
 * classes that read them. The values rise strictly in declaration order and all lie from
 * 2131361792 to 2131361844, above every DrawableIds value and below every StringIds value, but
 * they are not contiguous.
 */
package app.resources;

/**
 * Final, so no subclass can hide these names with fields of its own.
 */
public final class LayoutIds {
    /**
     * Starts a run that climbs one per declaration to abc_tooltip at 2131361819, 27 steps over 28
     * names.
     */
    public static final int abc_action_bar_title_item = 2131361792;
    public static final int abc_action_bar_up_container = 2131361793;
    public static final int abc_action_menu_item_layout = 2131361794;
    public static final int abc_action_menu_layout = 2131361795;
    public static final int abc_action_mode_bar = 2131361796;
    public static final int abc_action_mode_close_item_material = 2131361797;
    public static final int abc_activity_chooser_view = 2131361798;
    public static final int abc_activity_chooser_view_list_item = 2131361799;
    public static final int abc_alert_dialog_button_bar_material = 2131361800;
    public static final int abc_alert_dialog_material = 2131361801;
    public static final int abc_alert_dialog_title_material = 2131361802;
    public static final int abc_cascading_menu_item_layout = 2131361803;
    public static final int abc_dialog_title_material = 2131361804;
    public static final int abc_expanded_menu_layout = 2131361805;
    public static final int abc_list_menu_item_checkbox = 2131361806;
    public static final int abc_list_menu_item_icon = 2131361807;
    public static final int abc_list_menu_item_layout = 2131361808;
    public static final int abc_list_menu_item_radio = 2131361809;
    public static final int abc_popup_menu_header_item_layout = 2131361810;
    public static final int abc_popup_menu_item_layout = 2131361811;
    public static final int abc_screen_content_include = 2131361812;
    public static final int abc_screen_simple = 2131361813;
    public static final int abc_screen_simple_overlay_action_mode = 2131361814;
    public static final int abc_screen_toolbar = 2131361815;
    public static final int abc_search_dropdown_item_icons_2line = 2131361816;
    public static final int abc_search_view = 2131361817;
    public static final int abc_select_dialog_material = 2131361818;
    public static final int abc_tooltip = 2131361819;
    /**
     * Sits 10 above abc_tooltip (2131361829 minus 2131361819), and notification_action sits 6
     * above this one, so neither follows its predecessor by one.
     */
    public static final int custom_dialog = 2131361829;
    /**
     * From here each value is one above the last, through support_simple_spinner_dropdown_item at
     * 2131361844: 9 steps over 10 names.
     */
    public static final int notification_action = 2131361835;
    public static final int notification_action_tombstone = 2131361836;
    public static final int notification_template_custom_big = 2131361837;
    public static final int notification_template_icon_group = 2131361838;
    public static final int notification_template_part_chronometer = 2131361839;
    public static final int notification_template_part_time = 2131361840;
    public static final int select_dialog_item_material = 2131361841;
    public static final int select_dialog_multichoice_material = 2131361842;
    public static final int select_dialog_singlechoice_material = 2131361843;
    public static final int support_simple_spinner_dropdown_item = 2131361844;
}
