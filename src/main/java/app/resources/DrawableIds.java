/*
 * Holds named int constants and nothing else: no methods, no instance state, only public static
 * final fields set from literals, so the compiler copies each value into every class that reads it
 * and a changed value takes effect there only after that class is recompiled. The values rise
 * strictly from the first declaration to the last but skip integers in places, so declaration
 * order and numeric order agree, yet no value can be derived by adding an offset to another. Every
 * value here is below the smallest value in LayoutIds and StringIds, so an int matches a field in
 * at most one of the three tables.
 */
package app.resources;

/**
 * Final, so no subclass can declare fields that hide these names.
 */
public final class DrawableIds {
    /**
     * Starts a run where each declaration is exactly one above the previous, up to abc_vector_test
     * at 2131099734: 2131099734 minus 2131099649 is 85 steps across the 86 names from here to
     * there.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131099649;
    public static final int abc_action_bar_item_background_material = 2131099650;
    public static final int abc_btn_borderless_material = 2131099651;
    public static final int abc_btn_check_material = 2131099652;
    public static final int abc_btn_check_material_anim = 2131099653;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131099654;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131099655;
    public static final int abc_btn_colored_material = 2131099656;
    public static final int abc_btn_default_mtrl_shape = 2131099657;
    public static final int abc_btn_radio_material = 2131099658;
    public static final int abc_btn_radio_material_anim = 2131099659;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131099660;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131099661;
    /**
     * The digits at the end of the name do not follow the value: _00001 and _00012 sit only one
     * apart, at 2131099662 and 2131099663.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131099662;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131099663;
    public static final int abc_cab_background_internal_bg = 2131099664;
    public static final int abc_cab_background_top_material = 2131099665;
    public static final int abc_cab_background_top_mtrl_alpha = 2131099666;
    public static final int abc_control_background_material = 2131099667;
    public static final int abc_dialog_material_background = 2131099668;
    public static final int abc_edit_text_material = 2131099669;
    /**
     * Being a constant expression, this and each other field may serve as a case label in a switch
     * on an int; two labels with one value would not compile, and the strictly rising values keep
     * that from happening among these fields.
     */
    public static final int abc_ic_ab_back_material = 2131099670;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131099671;
    public static final int abc_ic_clear_material = 2131099672;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131099673;
    public static final int abc_ic_go_search_api_material = 2131099674;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131099675;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131099676;
    public static final int abc_ic_menu_overflow_material = 2131099677;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131099678;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131099679;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131099680;
    public static final int abc_ic_search_api_material = 2131099681;
    public static final int abc_ic_star_black_16dp = 2131099682;
    public static final int abc_ic_star_black_36dp = 2131099683;
    public static final int abc_ic_star_black_48dp = 2131099684;
    public static final int abc_ic_star_half_black_16dp = 2131099685;
    public static final int abc_ic_star_half_black_36dp = 2131099686;
    public static final int abc_ic_star_half_black_48dp = 2131099687;
    public static final int abc_ic_voice_search_api_material = 2131099688;
    public static final int abc_item_background_holo_dark = 2131099689;
    public static final int abc_item_background_holo_light = 2131099690;
    public static final int abc_list_divider_material = 2131099691;
    public static final int abc_list_divider_mtrl_alpha = 2131099692;
    public static final int abc_list_focused_holo = 2131099693;
    public static final int abc_list_longpressed_holo = 2131099694;
    public static final int abc_list_pressed_holo_dark = 2131099695;
    public static final int abc_list_pressed_holo_light = 2131099696;
    public static final int abc_list_selector_background_transition_holo_dark = 2131099697;
    public static final int abc_list_selector_background_transition_holo_light = 2131099698;
    public static final int abc_list_selector_disabled_holo_dark = 2131099699;
    public static final int abc_list_selector_disabled_holo_light = 2131099700;
    public static final int abc_list_selector_holo_dark = 2131099701;
    public static final int abc_list_selector_holo_light = 2131099702;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131099703;
    public static final int abc_popup_background_mtrl_mult = 2131099704;
    public static final int abc_ratingbar_indicator_material = 2131099705;
    public static final int abc_ratingbar_material = 2131099706;
    public static final int abc_ratingbar_small_material = 2131099707;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131099708;
    /**
     * As with the other suffixed pairs, _000 and _005 map to adjacent values 2131099709 and
     * 2131099710 despite the suffix gap of five.
     */
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131099709;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131099710;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131099711;
    public static final int abc_scrubber_track_mtrl_alpha = 2131099712;
    public static final int abc_seekbar_thumb_material = 2131099713;
    public static final int abc_seekbar_tick_mark_material = 2131099714;
    public static final int abc_seekbar_track_material = 2131099715;
    public static final int abc_spinner_mtrl_am_alpha = 2131099716;
    public static final int abc_spinner_textfield_background_material = 2131099717;
    public static final int abc_switch_thumb_material = 2131099718;
    public static final int abc_switch_track_mtrl_alpha = 2131099719;
    public static final int abc_tab_indicator_material = 2131099720;
    public static final int abc_tab_indicator_mtrl_alpha = 2131099721;
    public static final int abc_text_cursor_material = 2131099722;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131099723;
    public static final int abc_text_select_handle_left_mtrl_light = 2131099724;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131099725;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131099726;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131099727;
    public static final int abc_text_select_handle_right_mtrl_light = 2131099728;
    public static final int abc_textfield_activated_mtrl_alpha = 2131099729;
    public static final int abc_textfield_default_mtrl_alpha = 2131099730;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131099731;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131099732;
    public static final int abc_textfield_search_material = 2131099733;
    /**
     * Last value of the first run; the next declaration is not 2131099735.
     */
    public static final int abc_vector_test = 2131099734;
    /**
     * The run restarts 5 above abc_vector_test (2131099739 minus 2131099734), so the four integers
     * in between match no name here, and code that walks values one at a time must allow for that.
     */
    public static final int btn_checkbox_checked_mtrl = 2131099739;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131099740;
    public static final int btn_checkbox_unchecked_mtrl = 2131099741;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131099742;
    public static final int btn_radio_off_mtrl = 2131099743;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131099744;
    public static final int btn_radio_on_mtrl = 2131099745;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131099746;
    /**
     * Jumps by 66 from btn_radio_on_to_off_mtrl_animation (2131099812 minus 2131099746); values
     * then run one apart again through notify_panel_notification_icon_bg at 2131099823.
     */
    public static final int notification_action_background = 2131099812;
    public static final int notification_bg = 2131099813;
    public static final int notification_bg_low = 2131099814;
    public static final int notification_bg_low_normal = 2131099815;
    public static final int notification_bg_low_pressed = 2131099816;
    public static final int notification_bg_normal = 2131099817;
    public static final int notification_bg_normal_pressed = 2131099818;
    public static final int notification_icon_background = 2131099819;
    public static final int notification_template_icon_bg = 2131099820;
    public static final int notification_template_icon_low_bg = 2131099821;
    public static final int notification_tile_bg = 2131099822;
    public static final int notify_panel_notification_icon_bg = 2131099823;
    /**
     * Final gap of 15 (2131099838 minus 2131099823); tooltip_frame_light at 2131099839 is the
     * largest value, so every field here lies in the closed range 2131099649 to 2131099839.
     */
    public static final int tooltip_frame_dark = 2131099838;
    public static final int tooltip_frame_light = 2131099839;
}
