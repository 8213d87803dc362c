package com.ralverio.companionutil;

public final class R 
{
    public static final class string
    {
        public static final int com_ralverio_companionutil_msg_app_close_and_start_again = 0x7f07003f;
        public static final int com_ralverio_companionutil_msg_cancel_vb = 0x7f070040;
        public static final int com_ralverio_companionutil_msg_close_following_application = 0x7f070041;
        public static final int com_ralverio_companionutil_msg_close_following_application_plural = 0x7f070042;
        public static final int com_ralverio_companionutil_msg_close_vb = 0x7f070043;
        public static final int com_ralverio_companionutil_msg_comp_app_starting = 0x7f070044;
        public static final int com_ralverio_companionutil_msg_comp_connect_to = 0x7f070045;
        public static final int com_ralverio_companionutil_msg_comp_connected = 0x7f070046;
        public static final int com_ralverio_companionutil_msg_comp_connecting = 0x7f070047;
        public static final int com_ralverio_companionutil_msg_comp_error_close_gamecomp = 0x7f070048;
        public static final int com_ralverio_companionutil_msg_comp_error_close_syscomp = 0x7f070049;
        public static final int com_ralverio_companionutil_msg_comp_error_connection_timeout = 0x7f07004a;
        public static final int com_ralverio_companionutil_msg_comp_error_could_not_login = 0x7f07004b;
        public static final int com_ralverio_companionutil_msg_comp_error_could_not_start = 0x7f07004c;
        public static final int com_ralverio_companionutil_msg_comp_error_disconnected = 0x7f07004d;
        public static final int com_ralverio_companionutil_msg_comp_error_need_system_update = 0x7f07004e;
        public static final int com_ralverio_companionutil_msg_comp_error_need_this_app = 0x7f07004f;
        public static final int com_ralverio_companionutil_msg_comp_error_no_network_connection = 0x7f070050;
        public static final int com_ralverio_companionutil_msg_comp_error_other_user_using = 0x7f070051;
        public static final int com_ralverio_companionutil_msg_comp_error_wrong_number_entered = 0x7f070052;
        public static final int com_ralverio_companionutil_msg_comp_not_found = 0x7f070053;
        public static final int com_ralverio_companionutil_msg_comp_osk_info = 0x7f070054;
        public static final int com_ralverio_companionutil_msg_comp_register_device_first = 0x7f070055;
        public static final int com_ralverio_companionutil_msg_comp_rest = 0x7f070056;
        public static final int com_ralverio_companionutil_msg_comp_running = 0x7f070057;
        public static final int com_ralverio_companionutil_msg_enter_pin_code_on_ps4 = 0x7f070058;
        public static final int com_ralverio_companionutil_msg_error_comp_not_signed_in_ps4 = 0x7f070059;
        public static final int com_ralverio_companionutil_msg_error_invalid_character = 0x7f07005a;
        public static final int com_ralverio_companionutil_msg_error_network_connection = 0x7f07005b;
        public static final int com_ralverio_companionutil_msg_error_obtaining_content = 0x7f07005c;
        public static final int com_ralverio_companionutil_msg_error_occurred = 0x7f07005d;
        public static final int com_ralverio_companionutil_msg_error_psn_closed = 0x7f07005e;
        public static final int com_ralverio_companionutil_msg_error_psn_maintenance = 0x7f07005f;
        public static final int com_ralverio_companionutil_msg_error_register_device_over = 0x7f070060;
        public static final int com_ralverio_companionutil_msg_error_while_network_connection = 0x7f070061;
        public static final int com_ralverio_companionutil_msg_login_enter_passcode_instruction = 0x7f070062;
        public static final int com_ralverio_companionutil_msg_login_error_maximum_user_logon = 0x7f070063;
        public static final int com_ralverio_companionutil_msg_ok = 0x7f070064;
        public static final int com_ralverio_companionutil_msg_osk_enter = 0x7f070065;
        public static final int com_ralverio_companionutil_msg_osk_go = 0x7f070066;
        public static final int com_ralverio_companionutil_msg_passcode_not_correct = 0x7f070067;
        public static final int com_ralverio_companionutil_msg_refresh_vb = 0x7f070068;
        public static final int com_ralverio_companionutil_msg_register_vb = 0x7f070069;
        public static final int com_ralverio_companionutil_msg_search = 0x7f07006a;
        public static final int com_ralverio_companionutil_msg_send_vb = 0x7f07006b;
        public static final int com_ralverio_companionutil_msg_sign_in_psn_in_progress = 0x7f07006c;
        public static final int com_ralverio_companionutil_msg_suspend_application_conf = 0x7f07006d;
        public static final int com_ralverio_companionutil_msg_user_started_this_application = 0x7f07006e;
    }
    
    public static final class layout
    {
        public static final int com_ralverio_companionutil_layout_activity_connecting = 0x7f040019;
        public static final int com_ralverio_companionutil_layout_activity_discovery = 0x7f04001a;
        public static final int com_ralverio_companionutil_layout_activity_login_processing = 0x7f04001b;
        public static final int com_ralverio_companionutil_layout_activity_passcode_input = 0x7f04001c;
        public static final int com_ralverio_companionutil_layout_activity_passcode_input_small = 0x7f04001d;
        public static final int com_ralverio_companionutil_layout_activity_pincode_input = 0x7f04001e;
        public static final int com_ralverio_companionutil_layout_activity_remote_osk_multi_line = 0x7f04001f;
        public static final int com_ralverio_companionutil_layout_activity_remote_osk_single_line = 0x7f040020;
        public static final int com_ralverio_companionutil_layout_activity_signin = 0x7f040021;
        public static final int com_ralverio_companionutil_layout_activity_signin_transparent = 0x7f040022;
        public static final int com_ralverio_companionutil_layout_alert_dialog = 0x7f040023;
        public static final int com_ralverio_companionutil_layout_alert_dialog_game2_confirm = 0x7f040024;
        public static final int com_ralverio_companionutil_layout_alert_dialog_game_confirm = 0x7f040025;
        public static final int com_ralverio_companionutil_layout_column = 0x7f040026;
    }
    
    public static final class id
    {
        public static final int com_ralverio_companionutil_id_alert_confirm_game_name2_text = 0x7f0d00a8;
        public static final int com_ralverio_companionutil_id_alert_confirm_game_name_text = 0x7f0d00a6;
        public static final int com_ralverio_companionutil_id_alert_confirm_message_text = 0x7f0d00a5;
        public static final int com_ralverio_companionutil_id_alert_confirm_negative_button = 0x7f0d00aa;
        public static final int com_ralverio_companionutil_id_alert_confirm_positive_button = 0x7f0d00ab;
        public static final int com_ralverio_companionutil_id_alert_confirm_user_text = 0x7f0d00a7;
        public static final int com_ralverio_companionutil_id_alert_confirm_user_text2 = 0x7f0d00a9;
        public static final int com_ralverio_companionutil_id_alert_positive_button = 0x7f0d00a4;
        public static final int com_ralverio_companionutil_id_alert_text = 0x7f0d00a3;
        public static final int com_ralverio_companionutil_id_column_ip = 0x7f0d00ad;
        public static final int com_ralverio_companionutil_id_column_name = 0x7f0d00ac;
        public static final int com_ralverio_companionutil_id_connecting_cancel_button = 0x7f0d0082;
        public static final int com_ralverio_companionutil_id_connecting_name_text = 0x7f0d0083;
        public static final int com_ralverio_companionutil_id_connecting_progress_text = 0x7f0d0086;
        public static final int com_ralverio_companionutil_id_connecting_status_text = 0x7f0d0084;
        public static final int com_ralverio_companionutil_id_discovery_cancel_button = 0x7f0d0087;
        public static final int com_ralverio_companionutil_id_login_processing_loading_image = 0x7f0d0089;
        public static final int com_ralverio_companionutil_id_login_processing_title_text = 0x7f0d0088;
        public static final int com_ralverio_companionutil_id_passcode_input_title_text = 0x7f0d008a;
        public static final int com_ralverio_companionutil_id_passcode_linear_layout = 0x7f0d008b;
        public static final int com_ralverio_companionutil_id_passcord_asterisk1 = 0x7f0d008f;
        public static final int com_ralverio_companionutil_id_passcord_asterisk2 = 0x7f0d0091;
        public static final int com_ralverio_companionutil_id_passcord_asterisk3 = 0x7f0d0093;
        public static final int com_ralverio_companionutil_id_passcord_asterisk4 = 0x7f0d0095;
        public static final int com_ralverio_companionutil_id_passcord_edit_text1 = 0x7f0d008e;
        public static final int com_ralverio_companionutil_id_passcord_edit_text2 = 0x7f0d0090;
        public static final int com_ralverio_companionutil_id_passcord_edit_text3 = 0x7f0d0092;
        public static final int com_ralverio_companionutil_id_passcord_edit_text4 = 0x7f0d0094;
        public static final int com_ralverio_companionutil_id_passcord_instruction_layout = 0x7f0d008d;
        public static final int com_ralverio_companionutil_id_passcord_warning_text = 0x7f0d008c;
        public static final int com_ralverio_companionutil_id_phone_loading_image_view = 0x7f0d0085;
        public static final int com_ralverio_companionutil_id_pincode_edit_text = 0x7f0d0099;
        public static final int com_ralverio_companionutil_id_pincode_input_title_text = 0x7f0d0096;
        public static final int com_ralverio_companionutil_id_pincode_linear_layout = 0x7f0d0097;
        public static final int com_ralverio_companionutil_id_pincode_message_linear_layout = 0x7f0d0098;
        public static final int com_ralverio_companionutil_id_remote_osk_done_button = 0x7f0d009d;
        public static final int com_ralverio_companionutil_id_remote_osk_edit_scroll = 0x7f0d009b;
        public static final int com_ralverio_companionutil_id_remote_osk_edit_text = 0x7f0d009c;
        public static final int com_ralverio_companionutil_id_remote_osk_header_padding = 0x7f0d00a0;
        public static final int com_ralverio_companionutil_id_remote_osk_info_text = 0x7f0d00a2;
        public static final int com_ralverio_companionutil_id_remote_osk_linear_layout = 0x7f0d00a1;
        public static final int com_ralverio_companionutil_id_remote_osk_padding_layout = 0x7f0d009f;
        public static final int com_ralverio_companionutil_id_remote_osk_warning_text = 0x7f0d009e;
        public static final int com_ralverio_companionutil_id_send_button = 0x7f0d009a;
    }
    
    public static final class drawable
    {
        public static final int com_ralverio_companionutil_drawable_alert_dialog = 0x7f020055;
        public static final int com_ralverio_companionutil_drawable_alert_dialog_button = 0x7f020056;
        public static final int com_ralverio_companionutil_drawable_alert_dialog_button_no_press = 0x7f020057;
        public static final int com_ralverio_companionutil_drawable_alert_dialog_button_press = 0x7f020058;
        public static final int com_ralverio_companionutil_drawable_background = 0x7f020059;

        public static final int com_ralverio_companionutil_drawable_boder = 0x7f02005a;
        public static final int com_ralverio_companionutil_drawable_button = 0x7f02005b;
        public static final int com_ralverio_companionutil_drawable_button_disable = 0x7f02005c;
        public static final int com_ralverio_companionutil_drawable_button_no_press = 0x7f02005d;
        public static final int com_ralverio_companionutil_drawable_button_press = 0x7f02005e;
        public static final int com_ralverio_companionutil_drawable_common_native_header = 0x7f02005f;
        public static final int com_ralverio_companionutil_drawable_common_native_list_separator = 0x7f020060;
        public static final int com_ralverio_companionutil_drawable_edit_white_frame = 0x7f020061;
        public static final int com_ralverio_companionutil_drawable_exclamationmark = 0x7f020062;
        public static final int com_ralverio_companionutil_drawable_header_button = 0x7f020063;

        public static final int com_ralverio_companionutil_drawable_header_button_no_press = 0x7f020064;
        public static final int com_ralverio_companionutil_drawable_header_button_press = 0x7f020065;
        public static final int com_ralverio_companionutil_drawable_loading_base = 0x7f020066;
        public static final int com_ralverio_companionutil_drawable_phone_loading = 0x7f020067;
        public static final int com_ralverio_companionutil_drawable_phone_login_passcode_asterisk = 0x7f020068;
        public static final int com_ralverio_companionutil_drawable_phone_login_passcode_asterisk_small = 0x7f020069;
        public static final int com_ralverio_companionutil_drawable_ps4 = 0x7f02006a;
    }
    
    public static final class anim
    {
        public static final int com_ralverio_companionutil_anim_slide_out_osk = 0x7f05000a;
    }
}
