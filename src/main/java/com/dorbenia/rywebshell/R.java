package com.dorbenia.rywebshell;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int anim_message_dismiss = 2130771980;
        public static final int anim_message_show = 2130771981;
        public static final int authsdk_anim_loading = 2130771982;
        public static final int hxmayi_fade_in = 2130772000;
        public static final int hxmayi_fade_out = 2130772001;
        public static final int hxmayi_floatview_dialog_fade_in = 2130772002;
        public static final int hxmayi_floatview_dialog_fade_out = 2130772003;
        public static final int hxmayi_tg_loading_anim = 2130772004;

        private anim() {
        }
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int pns_action_bar_background = 2131034298;
        public static final int purple_200 = 2131034350;
        public static final int purple_500 = 2131034351;
        public static final int purple_700 = 2131034352;
        public static final int ry_back_black = 2131034356;
        public static final int ry_balck = 2131034357;
        public static final int ry_blue = 2131034358;
        public static final int ry_hxmayi_grey = 2131034359;
        public static final int ry_light_gray = 2131034360;
        public static final int ry_red = 2131034361;
        public static final int ry_sdk_bg_gray = 2131034362;
        public static final int ry_sdk_bg_main = 2131034363;
        public static final int ry_sdk_bg_red = 2131034364;
        public static final int ry_sdk_bg_sub = 2131034365;
        public static final int ry_sdk_bg_title = 2131034366;
        public static final int ry_sdk_bg_white = 2131034367;
        public static final int ry_sdk_fo_939393 = 2131034368;
        public static final int ry_sdk_fo_balck = 2131034369;
        public static final int ry_sdk_fo_gray = 2131034370;
        public static final int ry_sdk_fo_main = 2131034371;
        public static final int ry_sdk_fo_red = 2131034372;
        public static final int ry_sdk_fo_sub = 2131034373;
        public static final int ry_sdk_fo_white = 2131034374;
        public static final int ry_tranparent = 2131034375;
        public static final int ry_tranwhite = 2131034376;
        public static final int ry_usercenter_back = 2131034377;
        public static final int ry_usercenter_grey = 2131034378;
        public static final int ry_white = 2131034379;
        public static final int ry_white_e5e5e5 = 2131034380;
        public static final int teal_200 = 2131034391;
        public static final int teal_700 = 2131034392;
        public static final int white = 2131034397;

        private color() {
        }
    }

    public static final class dimen {
        public static final int pns_action_bar_height = 2131100050;
        public static final int ry_sdk_content = 2131100051;
        public static final int ry_sdk_layout_size = 2131100052;
        public static final int ry_sdk_mid = 2131100053;
        public static final int ry_sdk_min = 2131100054;
        public static final int ry_sdk_register_cop_logo = 2131100055;
        public static final int ry_sdk_share_dialog_size = 2131100056;
        public static final int ry_sdk_title = 2131100057;
        public static final int ry_sdk_web_height = 2131100058;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int hxmayi_item_dialog_bg = 2131165285;
        public static final int ic_launcher_background = 2131165288;
        public static final int ic_launcher_foreground = 2131165289;
        public static final int ry_list_item_selector = 2131165395;
        public static final int thumb = 2131165397;

        private drawable() {
        }
    }

    public static final class id {
        public static final int authsdk_checkbox_view = 2131230803;
        public static final int authsdk_login_view = 2131230804;
        public static final int authsdk_logorl_view = 2131230805;
        public static final int authsdk_nologobg_view = 2131230806;
        public static final int authsdk_number_view = 2131230807;
        public static final int authsdk_protocol_view = 2131230808;
        public static final int authsdk_switch_view = 2131230809;
        public static final int authsdk_title_view = 2131230810;

        public static final int btn_agree = 2131230830;
        public static final int btn_disagree = 2131230833;
        public static final int button1 = 2131230834;
        public static final int llRoot = 2131230980;
        public static final int lv = 2131230983;
        public static final int pns_nav_return = 2131231082;
        public static final int pns_nav_title = 2131231083;
        public static final int pns_optional_layer_container = 2131231084;
        public static final int pns_protocol_checkbox = 2131231085;
        public static final int pns_protocol_textview = 2131231086;
        public static final int title = 2131231224;
        public static final int tv_text = 2131231255;
        public static final int tv_title = 2131231256;
        public static final int web_view = 2131231273;
        public static final int web_view_mini_game = 2131231274;
        public static final int wv_agreement_guideline = 2131231281;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131427356;
        public static final int ry_activity_h5_mini_game = 2131427446;
        public static final int ry_agreement_guideline_dialog = 2131427447;
        public static final int ry_custom_dialog_list_item = 2131427448;
        public static final int ry_easy_alert_dialog_title = 2131427449;
        public static final int ry_easy_alert_dialog_with_listview = 2131427450;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131492864;
        public static final int icon = 2131492865;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int age_tips_12 = 2131689499;
        public static final int age_tips_16 = 2131689500;
        public static final int age_tips_8 = 2131689501;
        public static final int app_name = 2131689502;
        public static final int authsdk_app_name = 2131689504;
        public static final int hxmayi_sdk_name = 2131689517;
        public static final int ry_sdk_login_id_card = 2131689661;
        public static final int ry_sdk_login_name = 2131689662;

        private string() {
        }
    }

    public static final class style {
        public static final int MessageToastViewAnimation = 2131755251;
        public static final int Theme_RyWebShell = 2131755484;
        public static final int authsdk_activity_dialog = 2131755740;
        public static final int authsdk_app_theme = 2131755741;
        public static final int authsdk_dialog = 2131755742;
        public static final int authsdk_loading_dialog = 2131755743;
        public static final int ry_AnimationPreview = 2131755744;
        public static final int ry_Gift_Dialog = 2131755745;
        public static final int ry_Mdialog = 2131755746;
        public static final int ry_Mdialog_Login = 2131755747;
        public static final int ry_PAYDialog = 2131755748;
        public static final int ry_custom_dialog_style = 2131755749;
        public static final int ry_dialog_Animation = 2131755750;
        public static final int ry_min_pay = 2131755751;

        public static final int ry_progressDialog = 2131755752;
        public static final int ry_style_black_dialog = 2131755753;
        public static final int ry_style_black_window = 2131755754;
        public static final int ry_style_dialog = 2131755755;
        public static final int ry_style_pop_text_content = 2131755756;
        public static final int ry_style_share_dialog = 2131755757;
        public static final int ry_usersenter_action_Dialog = 2131755758;
        public static final int ty_floatniew_style_dialog = 2131755759;

        private style() {
        }
    }

    public static final class xml {
        public static final int file_path = 2131886080;
        public static final int network_security_config = 2131886081;

        private xml() {
        }
    }
}
