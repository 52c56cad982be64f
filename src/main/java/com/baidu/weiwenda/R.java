package com.baidu.weiwenda;

/** Application 中使用到的所有资源 */
public final class R {
    public static final class anim {
        /** 文本提示框出现动画 */
        public static final int alpha_in = 0x7f040000;
        /** 文本提示框消失动画 */
        public static final int alpha_out = 0x7f040001;
        /** 正弦波渐变动画 */
        public static final int cycle_interpolator = 0x7f040002;
        /** 刷新列表收起动画 */
        public static final int footer_down = 0x7f040003;
        /** 刷新列表展开动画 */
        public static final int footer_up = 0x7f040004;
        /** 刷新列表收起动画 */
        public static final int header_down = 0x7f040005;
        /** 刷新列表展开动画 */
        public static final int header_up = 0x7f040006;

        public static final int slide_in_left = 0x7f040007;
        public static final int slide_in_right = 0x7f040008;
        public static final int slide_in_right_help = 0x7f040009;
        public static final int slide_left_in = 0x7f04000a;
        public static final int slide_left_out = 0x7f04000b;
        public static final int slide_out_left = 0x7f04000c;
        /** Help 向左移出动画 */
        public static final int slide_out_left_help = 0x7f04000d;
        public static final int slide_out_right = 0x7f04000e;
        public static final int slide_right_in = 0x7f04000f;
        public static final int slide_right_out = 0x7f040010;
    }

    public static final class array {
        /** 年龄阶段列表 */
        public static final int age_stage_array = 0x7f090000;
        /** 性别列表 */
        public static final int gender_array = 0x7f090001;
        /** 省份列表 */
        public static final int province_array = 0x7f090002;
        public static final int city_array_0 = 0x7f090003;
        public static final int city_array_1 = 0x7f090004;
        public static final int city_array_2 = 0x7f090005;
        public static final int city_array_3 = 0x7f090006;
        public static final int city_array_4 = 0x7f090007;
        public static final int city_array_5 = 0x7f090008;
        public static final int city_array_6 = 0x7f090009;
        public static final int city_array_7 = 0x7f09000a;
        public static final int city_array_8 = 0x7f09000b;
        public static final int city_array_9 = 0x7f09000c;
        public static final int city_array_10 = 0x7f09000d;
        public static final int city_array_11 = 0x7f09000e;
        public static final int city_array_12 = 0x7f09000f;
        public static final int city_array_13 = 0x7f090010;
        public static final int city_array_14 = 0x7f090011;
        public static final int city_array_15 = 0x7f090012;
        public static final int city_array_16 = 0x7f090013;
        public static final int city_array_17 = 0x7f090014;
        public static final int city_array_18 = 0x7f090015;
        public static final int city_array_19 = 0x7f090016;
        public static final int city_array_20 = 0x7f090017;
        public static final int city_array_21 = 0x7f090018;
        public static final int city_array_22 = 0x7f090019;
        public static final int city_array_23 = 0x7f09001a;
        public static final int city_array_24 = 0x7f09001b;
        public static final int city_array_25 = 0x7f09001c;
        public static final int city_array_26 = 0x7f09001d;
        public static final int city_array_27 = 0x7f09001e;
        public static final int city_array_28 = 0x7f09001f;
        public static final int city_array_29 = 0x7f090020;
        public static final int city_array_30 = 0x7f090021;
        public static final int city_array_31 = 0x7f090022;
        public static final int city_array_32 = 0x7f090023;
        public static final int city_array_33 = 0x7f090024;
        public static final int city_array_34 = 0x7f090025;
        public static final int city_array_35 = 0x7f090026;
    }

    public static final class attr {
        public static final int cellWidth = 0x7f010000;
        public static final int cellHeight = 0x7f010001;
        public static final int longAxisStartPadding = 0x7f010002;
        public static final int longAxisEndPadding = 0x7f010003;
        public static final int shortAxisStartPadding = 0x7f010004;
        public static final int shortAxisEndPadding = 0x7f010005;
        public static final int shortAxisCells = 0x7f010006;
        public static final int longAxisCells = 0x7f010007;

        /** 明亮圆点 */
        public static final int lightImage = 0x7f010008;
        /** 暗色圆点 */
        public static final int darkImage = 0x7f010009;
        /** 小圆点宽度 */
        public static final int dotWidth = 0x7f01000a;
        /** 总页数 */
        public static final int total = 0x7f01000b;
        /** 当前页 */
        public static final int current = 0x7f01000c;
    }

    public static final class color {
        public static final int title_bar_shadow_color = 0x7f050000;
        public static final int text_color = 0x7f050001;
        public static final int text_color2 = 0x7f050002;
        public static final int text_disable_color = 0x7f050003;
        public static final int agreement_tip_color = 0x7f050004;
        public static final int agreement_color = 0x7f050005;
        public static final int text_shadow_color = 0x7f050006;
        public static final int input_text_color = 0x7f050007;
        public static final int input_hint_color = 0x7f050008;
        public static final int btn_text_color = 0x7f050009;
        public static final int tip_text_color = 0x7f05000a;
        public static final int title_text_color = 0x7f05000b;
        public static final int disable_edit_color = 0x7f05000c;
        public static final int age_dialog_title_color = 0x7f05000d;
        public static final int age_dialog_divider_color = 0x7f05000e;
        public static final int overlay_color = 0x7f05000f;
        public static final int tab_widget_color = 0x7f050010;
        public static final int tab_widget_selected_color = 0x7f050011;
        public static final int login_overlay_color = 0x7f050012;
        public static final int login_overlay_text_color = 0x7f050013;
        public static final int login_overlay_text_shadow_color = 0x7f050014;
        public static final int activate_age_selected_color = 0x7f050015;

        public static final int text_color_title = 0x7f050016;

        public static final int white = 0x7f050017;
        public static final int black = 0x7f050018;
        public static final int red = 0x7f050019;
        public static final int edit_text_hint_color = 0x7f05001a;
        public static final int list_background_color = 0x7f05001b;

        public static final int text_color_vote_opinion = 0x7f05001c;
        public static final int text_color_delete_btn = 0x7f05001d;
        public static final int text_color_empty = 0x7f05001e;

        public static final int tab_content_text_color = 0x7f05001f;

        public static final int red_tag_shadow = 0x7f050020;
        public static final int profile_list_pressed = 0x7f050021;
        public static final int profile_num_bg_color = 0x7f050022;

        public static final int friend_add_list_pressed = 0x7f050023;
        public static final int friend_add_list_normal = 0x7f050024;

        public static final int friend_list_first_char = 0x7f050025;
        public static final int friend_list_overlay_text = 0x7f050026;

        public static final int friend_list_bg = 0x7f050027;
        public static final int friend_list_empty = 0x7f050028;

        public static final int profile_edit_text_color = 0x7f050029;

        public static final int about_color = 0x7f05002a;

        public static final int text_color_reply_user = 0x7f05002b;

        public static final int text_color_tab_title = 0x7f05002c;

        /*
         * New style
         */

        /** 文字颜色 */
        public static final int textcolor_apply_btn = 0x7f05002d;

        /** 问答less列表查看更多按钮 */
        public static final int textcolor_footer_more = 0x7f05002e;

        /** 列表项内容文字颜色 */
        public static final int textcolor_list_item = 0x7f05002f;

        /** 人脉分类 */
        public static final int textcolor_people_cat = 0x7f050030;

        /** 个人信息列表 */
        public static final int textcolor_profile_list = 0x7f050031;

        /** 个人信息列表红标 */
        public static final int textcolor_profile_red_tag = 0x7f050032;

        /** 发放任务分类按钮 */
        public static final int textcolor_send_question_category = 0x7f050033;

        /** textcolor_style_1 默认字体颜色 */
        public static final int textcolor_style_1 = 0x7f050034;

        /** 默认标题字体颜色 */
        public static final int textcolor_title_bar = 0x7f050035;
    }

    public static final class drawable {
        public static final int bg = 0x7f020004;
        /** 百度logo */
        public static final int baidu_logo = 0x7f020001;
        /** 下载进度提示框 */
        public static final int bar = 0x7f020002;
        /** 提示框阴影 */
        public static final int bar_shadow = 0x7f020003;
        public static final int btn = 0x7f02002e;
        public static final int btn_normal = 0x7f020036;
        public static final int btn_pressed = 0x7f020038;
        public static final int btn_clicked = 0x7f020031;
        public static final int btn_disable = 0x7f020032;
        public static final int btn_selector = 0x7f02003b;
        public static final int btn_text_color = 0x7f02003c;
        public static final int btn_text_shadow_color = 0x7f02003d;
        public static final int cross = 0x7f020044;
        public static final int default_big_cover = 0x7f020045;
        public static final int default_small_cover = 0x7f020048;
        public static final int index_bg = 0x7f0200bb;
        public static final int index_bottom = 0x7f0200bc;
        public static final int input_frame = 0x7f0200bf;
        public static final int line = 0x7f0200c5;
        public static final int logo = 0x7f0200cf;
        public static final int reg_btn = 0x7f0200e5;
        public static final int reg_frame = 0x7f0200e8;
        public static final int register_board_bg = 0x7f0200e9;
        public static final int renren_logo = 0x7f0200ea;
        public static final int sina_logo = 0x7f0200ee;
        public static final int tip_image = 0x7f02010d;
        public static final int tiptext_bg = 0x7f02010f;
        public static final int tiptext_image = 0x7f020110;
        public static final int unchecked = 0x7f020117;
        public static final int verifycode_board_bg = 0x7f02011b;
        public static final int login_btn_bg = 0x7f0200cd;
        public static final int login_frame = 0x7f0200ce;
        /** 默认头像图标 */
        public static final int default_people_image_small = 0x7f020047;

        public static final int check_box_normal = 0x7f020040;
        public static final int check_box_selected = 0x7f020041;
        public static final int check_box_selector = 0x7f020042;

        public static final int list_cover_background = 0x7f0200c6;
        public static final int list_transparent_selector = 0x7f0200cb;
        public static final int tab_widget_answer_normal = 0x7f020100;
        public static final int tab_widget_answer_selected = 0x7f020101;
        public static final int tab_widget_answer = 0x7f0200ff;
        public static final int tab_widget_ask_normal = 0x7f020103;
        public static final int tab_widget_ask_selected = 0x7f020104;
        public static final int tab_widget_ask = 0x7f020102;
        public static final int tab_widget_result_normal = 0x7f02010a;
        public static final int tab_widget_result_selected = 0x7f02010b;
        public static final int tab_widget_result = 0x7f020109;
        public static final int tab_widget_profile_normal = 0x7f020107;
        public static final int tab_widget_profile_selected = 0x7f020108;
        public static final int tab_widget_profile = 0x7f020106;
        public static final int tab_widget_color_selector = 0x7f020105;
        public static final int bg_answer_question_top = 0x7f020005;
        /** 问答题详情问答题内容背景 */
        public static final int bg_ask_top_section = 0x7f02000b;

        public static final int radio_button_normal = 0x7f0200e1;
        /** 用于单选 */
        public static final int radio_button_selected = 0x7f0200e2;
        public static final int radio_button_selector = 0x7f0200e3;

        public static final int bg_answer_tips = 0x7f020006;

        public static final int red_tag = 0x7f0200e4;
        /** 广场问答列表，标签等背景 */
        public static final int profile_tag_intro_bg = 0x7f0200db;
        public static final int spinner_blue = 0x7f0200ef;
        public static final int spinner_white = 0x7f0200f0;
        public static final int spinner_white_16 = 0x7f0200f1;
        public static final int spinner_white_48 = 0x7f0200f2;

        public static final int check_selector = 0x7f020043;
        public static final int answer_tip = 0x7f020000;

        /** 分隔线 */
        public static final int split_line = 0x7f0200f3;
        public static final int bg_profile_line = 0x7f02001f;
        /** 问答项目列表背景边缘阴影 */
        public static final int list_cover_background_transition = 0x7f0200c7;
        public static final int ic_profile_img_default = 0x7f02009a;
        public static final int profile_photo_bg = 0x7f0200da;
        /** 问答列表尾部背景 */
        public static final int more_footer = 0x7f0200d1;
        public static final int more_footer_press = 0x7f0200d3;

        public static final int friend_quetion_cover = 0x7f020052;
        /** 不可编辑 */
        public static final int edit_disable = 0x7f02004e;

        public static final int ic_answer_question_info = 0x7f02005e;

        public static final int bg_delete = 0x7f02000e;
        public static final int bg_delete_btn_press = 0x7f020011;
        public static final int bg_delete_btn_normal = 0x7f020010;
        public static final int bg_btn_selector = 0x7f02000c;
        public static final int bg_delete_bottom = 0x7f02000f;

        public static final int ic_friend_cat_normal = 0x7f020079;
        public static final int ic_friend_cat_press = 0x7f02007a;
        public static final int ic_filter_normal = 0x7f020074;
        public static final int ic_filter_press = 0x7f020075;

        public static final int panel_background = 0x7f0200d5;

        public static final int progress_small_white = 0x7f0200df;
        public static final int progress_blue = 0x7f0200de;
        public static final int progress_white = 0x7f0200e0;

        public static final int ic_answer_friend_normal = 0x7f02005b;
        public static final int ic_answer_friend_press = 0x7f02005c;

        public static final int tip_image_answer = 0x7f02010e;
        public static final int list_cover_normal = 0x7f0200c8;
        public static final int list_cover_press = 0x7f0200c9;
        public static final int ic_attention_normal = 0x7f020063;
        public static final int ic_attention_press = 0x7f020064;
        public static final int bg_people_cat_normal = 0x7f02001d;
        public static final int bg_people_cat_press = 0x7f02001e;
        /** 点赞图标 */
        public static final int ic_answer_info = 0x7f02005d;
        /** 搜索图标号状态 */
        public static final int ic_magnifier_normal = 0x7f020086;
        public static final int ic_magnifier_press = 0x7f020087;
        /** 搜索按钮背景 */
        public static final int bg_friend_add_search_btn = 0x7f020017;

        /** 参与问题好友数量和举报图标 */
        public static final int ic_answer_question_report_normal = 0x7f020060;
        public static final int ic_answer_question_report_press = 0x7f020061;
        /** 帮助背景 */
        public static final int bg_help = 0x7f020018;

        public static final int ic_camera = 0x7f020068;

        public static final int loading_bg = 0x7f0200cc;

        public static final int medal_bg = 0x7f0200d0;

        public static final int iv_delete_normal = 0x7f0200c0;
        public static final int iv_delete_press = 0x7f0200c1;
        public static final int preview_bg = 0x7f0200d6;

        public static final int bg_image_cover_normal = 0x7f02001a;
        public static final int bg_image_cover_press = 0x7f02001b;
        public static final int reg_btn_normal = 0x7f0200e6;
        public static final int reg_btn_pressed = 0x7f0200e7;
        public static final int ic_detail_user_normal = 0x7f020070;
        public static final int ic_detail_user_press = 0x7f020071;
        public static final int bg_ask_edit_message = 0x7f020009;
        public static final int ic_new_comment_normal = 0x7f02008d;
        public static final int ic_new_comment_press = 0x7f02008e;

        public static final int tab_result_left = 0x7f0200f9;
        public static final int tab_result_right = 0x7f0200fc;

        public static final int ic_commit_normal = 0x7f02006c;
        public static final int ic_commit_press = 0x7f02006d;

        public static final int bg_ask_friend_tip = 0x7f02000a;
        public static final int ic_friend_cat = 0x7f020078;
        public static final int bg_commit_btn = 0x7f02000d;

        /** 带三角形的黄底提示 */
        public static final int yellow_tip_bg = 0x7f02011c;
        /** 返回图标 */
        public static final int ic_back_normal = 0x7f020066;
        public static final int ic_back_press = 0x7f020067;
        /** 问题详情投票未选 */
        public static final int bg_vote = 0x7f020029;

        /** 积极反馈二合一 */
        public static final int bg_vote_goodbad = 0x7f02002a;
        /** 积极反馈二合一 - 踩图标 */
        public static final int ic_vote_bad = 0x7f0200b2;
        /** 积极反馈二合一 - 赞图标 */
        public static final int ic_vote_good = 0x7f0200b5;
        /** 积极反馈二合一 - 无所谓点击下背景 */
        public static final int bg_vote_noidea = 0x7f02002d;
        /** 积极反馈二合一 - 无所谓点击图标 */
        public static final int ic_vote_noidea_press = 0x7f0200b8;

        public static final int ic_vote_press = 0x7f0200b9;
        /** 意见下面的提示 */
        public static final int bg_vote_message_down = 0x7f02002b;
        /** 意见上面的提示 */
        public static final int bg_vote_message_up = 0x7f02002c;
        /** 点赞未选 */
        public static final int ic_vote_good_normal = 0x7f0200b6;
        /** 点赞点击下 */
        public static final int ic_vote_good_press = 0x7f0200b7;
        /** 踩未选 */
        public static final int ic_vote_bad_normal = 0x7f0200b3;
        /** 踩点击下 */
        public static final int ic_vote_bad_press = 0x7f0200b4;
        /** item显示详细信息 */
        public static final int bg_result_detail_context = 0x7f020022;
        /** 详情页积极反馈踩图标 */
        public static final int ic_result_detail_vote_bad = 0x7f02009f;
        /** 详情页积极反馈赞图标 */
        public static final int ic_result_detail_vote_good = 0x7f0200a0;
        /** 详情页积极反馈背景--圆角--上 */
        public static final int bg_result_detail_head = 0x7f020023;

        public static final int help_img_1 = 0x7f020054;
        public static final int help_img_2 = 0x7f020055;
        public static final int help_img_3 = 0x7f020056;
        public static final int help_img_4 = 0x7f020057;

        public static final int indicator_bg = 0x7f0200bd;
        public static final int indicator_progress = 0x7f0200be;

        public static final int bg_send_question_normal = 0x7f020026;
        public static final int bg_send_question_press = 0x7f020027;
        public static final int ic_filter = 0x7f020073;
        public static final int bg_people_cat = 0x7f02001c;
        public static final int tab_menu_shadow = 0x7f0200f8;
        public static final int bg_friend_add_list = 0x7f020014;
        public static final int bg_friend_add_photo = 0x7f020016;
        public static final int bg_friend_add_list_selector = 0x7f020015;
        /** 好友提问列表上边间距 */
        public static final int friend_select_top_bg = 0x7f020053;
        public static final int btn_item_pressed = 0x7f020034;
        public static final int btn_item_normal = 0x7f020033;
        public static final int btn_item_selector = 0x7f020035;
        public static final int ic_help_normal = 0x7f020083;
        public static final int ic_help_press = 0x7f020084;
        public static final int ic_medal_pressed = 0x7f02008a;
        public static final int ic_medal_normal = 0x7f020089;
        public static final int tab_result_left_normal = 0x7f0200fa;
        public static final int tab_result_left_press = 0x7f0200fb;
        public static final int tab_result_right_press = 0x7f0200fe;
        public static final int tab_result_right_normal = 0x7f0200fd;
        public static final int ic_medal_unable = 0x7f02008b;
        public static final int ic_friends_pressed = 0x7f02007e;
        public static final int ic_friends_normal = 0x7f02007d;
        public static final int ic_friends_add_normal = 0x7f02007b;
        public static final int ic_friends_add_pressed = 0x7f02007c;

        public static final int titlebar_bg = 0x7f020115;
        public static final int btn_photo_change_selector = 0x7f020037;
        public static final int ic_photo_change_pressed = 0x7f020096;
        public static final int ic_photo_change_normal = 0x7f020095;
        public static final int ic_new_comment = 0x7f02008c;
        public static final int btn_profile_edit_selector = 0x7f020039;

        public static final int ic_medal = 0x7f020088;
        public static final int ic_activty_normal = 0x7f020058;
        public static final int ic_activty_pressed = 0x7f020059;
        public static final int titlebar_bg_shadow = 0x7f020116;
        public static final int profile_user_bg = 0x7f0200dd;

        public static final int bg_profile_line_bottom = 0x7f020020;
        public static final int bg_profile_num = 0x7f020021;

        /** 读取大图失败默认图 */
        public static final int default_big_cover_ = 0x7f020046;

        /** 等待动画资源1 */
        public static final int default_waiting_image_1 = 0x7f020049;
        /** 等待动画资源2 */
        public static final int default_waiting_image_2 = 0x7f02004a;

        /** 删除按钮 */
        public static final int ic_delete = 0x7f02006e;

        /** 问答分类向下箭头（未选择） */
        public static final int down_arrow_normal = 0x7f02004b;
        /** 问答分类向下箭头（选择或者展开） */
        public static final int down_arrow_press = 0x7f02004c;
        public static final int down_arrow_selector = 0x7f02004d;

        /** 问答分类向右箭头（未选择） */
        public static final int right_arrow_normal = 0x7f0200eb;
        /** 问答分类向右箭头（选择或者展开） */
        public static final int right_arrow_pressed = 0x7f0200ec;
        public static final int right_arrow_selector = 0x7f0200ed;

        public static final int ic_empty_image = 0x7f020072;

        public static final int btn_reg_selector = 0x7f02003a;

        public static final int profile_user_add_friend_btn_bg = 0x7f0200dc;

        /** 好友分割线 */
        public static final int friend_list_split = 0x7f020051;
        public static final int btn_title_more_selector = 0x7f02003e;
        public static final int btn_title_refresh_selector = 0x7f02003f;

        public static final int ic_question_default = 0x7f02009d;

        public static final int icon = 0x7f0200ba;

        public static final int ic_attention = 0x7f020062;
        public static final int ic_no_attention_normal = 0x7f020090;
        public static final int ic_no_attention_press = 0x7f020091;
        public static final int ic_no_attention = 0x7f02008f;

        public static final int bg_send_people_list = 0x7f020024;
        /** 分类框 */
        public static final int bg_send_question_category = 0x7f020025;

        public static final int ic_result_vote_bad_black = 0x7f0200a1;
        public static final int ic_result_vote_bad_blue = 0x7f0200a2;
        public static final int ic_result_vote_good_black = 0x7f0200a3;
        public static final int ic_result_vote_good_red = 0x7f0200a4;
        public static final int ic_result_vote_noidea_black = 0x7f0200a5;

        /** 人脉分类未选 */
        public static final int ic_people_cat_normal = 0x7f020093;
        /** 人脉分类点击下 */
        public static final int ic_people_cat_press = 0x7f020094;
        public static final int ic_people_cat = 0x7f020092;

        public static final int bg_settings = 0x7f020028;

        public static final int btn_check_buttonless_off = 0x7f02002f;
        public static final int btn_check_buttonless_on = 0x7f020030;
        public static final int ic_check_btnless_mark = 0x7f020069;

        public static final int iv_tip_waiting = 0x7f0200c4;
        public static final int iv_tip_no_network = 0x7f0200c3;
        public static final int iv_tip_error = 0x7f0200c2;

        public static final int ic_settings_about_normal = 0x7f0200a6;
        public static final int ic_settings_about_pressed = 0x7f0200a7;
        public static final int ic_settings_about_selector = 0x7f0200a8;
        public static final int ic_settings_check_version_normal = 0x7f0200a9;
        public static final int ic_settings_check_version_pressed = 0x7f0200aa;
        public static final int ic_settings_check_version_selector = 0x7f0200ab;
        public static final int ic_settings_comment_normal = 0x7f0200ac;
        public static final int ic_settings_comment_pressed = 0x7f0200ad;
        public static final int ic_settings_comment_selector = 0x7f0200ae;
        public static final int ic_settings_help_normal = 0x7f0200af;
        public static final int ic_settings_help_pressed = 0x7f0200b0;
        public static final int ic_settings_help_selector = 0x7f0200b1;

        public static final int ic_detail_user = 0x7f02006f;
        public static final int ic_reply_user_cover = 0x7f02009e;
        public static final int ic_answer_question_report = 0x7f02005f;
        public static final int ic_magnifier = 0x7f020085;

        public static final int profile_edit_btn_normal = 0x7f0200d7;
        public static final int profile_edit_btn_pressed = 0x7f0200d8;
        public static final int profile_list_bg = 0x7f0200d9;

        public static final int bg_apply_list_btn_receive_normal = 0x7f020007;
        public static final int bg_apply_list_btn_receive_pressed = 0x7f020008;
        public static final int bg_friend_add_btn_normal = 0x7f020012;
        public static final int bg_friend_add_btn_pressed = 0x7f020013;
        public static final int bg_image_cover = 0x7f020019;
        public static final int edittext_bg = 0x7f02004f;
        public static final int friend_list_bg = 0x7f020050;
        public static final int ic_answer_friend = 0x7f02005a;
        public static final int ic_back = 0x7f020065;
        public static final int ic_comment_good_no = 0x7f02006a;
        public static final int ic_comment_good_yes = 0x7f02006b;
        public static final int ic_friend_add_cross = 0x7f020076;
        public static final int ic_friend_add_photo_default = 0x7f020077;
        public static final int ic_help = 0x7f02007f;
        public static final int ic_help_btn_right_normal = 0x7f020080;
        public static final int ic_help_btn_right_pressed = 0x7f020081;
        public static final int ic_help_btn_right_selector = 0x7f020082;
        public static final int ic_profile_activity_selector = 0x7f020097;
        public static final int ic_profile_friends_add_selector = 0x7f020098;
        public static final int ic_profile_friends_selector = 0x7f020099;
        public static final int ic_profile_medal_selector = 0x7f02009b;
        public static final int ic_question_closed = 0x7f02009c;
        public static final int list_line_bright = 0x7f0200ca;
        public static final int more_footer_img = 0x7f0200d2;
        public static final int mutil_select_cover = 0x7f0200d4;
        public static final int split_line_bottom_pressed = 0x7f0200f4;
        public static final int split_line_normal = 0x7f0200f5;
        public static final int split_line_pressed = 0x7f0200f6;
        public static final int tab_bg = 0x7f0200f7;
        public static final int tab_widget_shadow = 0x7f02010c;
        public static final int title_bar_more_normal = 0x7f020111;
        public static final int title_bar_more_pressed = 0x7f020112;
        public static final int title_bar_refresh_normal = 0x7f020113;
        public static final int title_bar_refresh_pressed = 0x7f020114;
        public static final int up_arrow_normal = 0x7f020118;
        public static final int up_arrow_press = 0x7f020119;
        public static final int up_arrow_selector = 0x7f02011a;
    }

    public static final class layout {
        /** 进入程序浏览页面 */
        public static final int splash = 0x7f03003f;
        /** 主界面，包含各模块 */
        public static final int main = 0x7f030034;
        /** 登录窗口 */
        public static final int login = 0x7f030031;
        /** 下载进度提示框 */
        public static final int overlay = 0x7f030037;
        /** 注册窗口 */
        public static final int register = 0x7f03003d;
        /** 注册后第一次填写资料窗口 */
        public static final int activate = 0x7f030001;
        /** 方块图片注册窗口 */
        public static final int verifycode = 0x7f030042;
        /** 百度登录首页 */
        public static final int login_index = 0x7f030032;
        /** 方块图片验证码 */
        public static final int login_verifycode = 0x7f030033;

        public static final int title_bar = 0x7f030040;
        public static final int layout_main_answer = 0x7f03001a;
        public static final int layout_main_result = 0x7f03001c;
        public static final int layout_main_ask = 0x7f03001b;
        public static final int layout_main_tab = 0x7f03001d;

        public static final int layout_titlebar_answer = 0x7f03002c;
        public static final int layout_answer_child = 0x7f030011;
        public static final int layout_answer_vote = 0x7f030015;
        public static final int layout_report = 0x7f030025;

        public static final int layout_simple_choice = 0x7f03002b;
        public static final int layout_muti_choice = 0x7f03001e;
        public static final int layout_filter_cat = 0x7f030016;

        public static final int layout_preview_image = 0x7f030021;
        public static final int layout_pop_toast = 0x7f030020;
        public static final int layout_people_cat = 0x7f03001f;
        public static final int layout_question_cat = 0x7f030022;

        public static final int layout_titlebar_result = 0x7f03002e;
        public static final int layout_result_follow = 0x7f030029;
        public static final int layout_result_item = 0x7f03002a;
        public static final int layout_result_ask = 0x7f030026;
        public static final int layout_result_detail = 0x7f030027;

        /** 工具条--队列加载样式 */
        public static final int layout_loading = 0x7f030018;

        public static final int layout_titlebar_common = 0x7f03002d;
        public static final int layout_result_detail_head = 0x7f030028;

        public static final int layout_question_detail = 0x7f030023;
        public static final int layout_reply_item = 0x7f030024;
        public static final int layout_webview = 0x7f03002f;
        public static final int about = 0x7f030000;
        public static final int help = 0x7f03000e;
        public static final int image = 0x7f030010;
        public static final int list_footer = 0x7f030030;

        public static final int dialog_list = 0x7f030003;
        /** 好友列表item */
        public static final int friend_list_item = 0x7f030009;
        /** 好友添加列表 */
        public static final int friend_add = 0x7f030005;
        /** 好友添加列表 item */
        public static final int friend_add_search_list_item = 0x7f030007;
        /** 好友列表页面 */
        public static final int friend_list = 0x7f030008;
        /** 个人详细信息页面 */
        public static final int profile = 0x7f030038;

        public static final int medal = 0x7f030035;

        public static final int friend_select_item = 0x7f03000d;
        public static final int friend_select = 0x7f03000c;
        /** 答题项（资料项） */
        public static final int layout_answer_fq_item = 0x7f030012;
        /** 参与问题页面 */
        public static final int layout_answer_friend_questions = 0x7f030013;
        /** help项布局 */
        public static final int help_item = 0x7f03000f;
        /** 答题页面中包含投票相关的界面 */
        public static final int layout_answer_home = 0x7f030014;

        public static final int layout_loading_tip = 0x7f030019;

        public static final int profile_edit = 0x7f030039;

        /** 个人主页信息 */
        public static final int profile_user = 0x7f03003a;

        public static final int apply_list_item = 0x7f030002;
        public static final int dialog_list_item = 0x7f030004;
        public static final int friend_add_item_combined = 0x7f030006;
        public static final int friend_list_item_combined = 0x7f03000a;
        public static final int friend_list_split_item = 0x7f03000b;
        public static final int layout_footer_more = 0x7f030017;
        public static final int medal_list_item = 0x7f030036;
        public static final int profile_user_medal_list_item = 0x7f03003b;
        public static final int profile_user_medal_table_row = 0x7f03003c;
        public static final int settings = 0x7f03003e;
        public static final int title_bar_friend = 0x7f030041;
    }

    public static final class string {
        public static final int hello = 0x7f080000;
        /** 程序名称 */
        public static final int app_name = 0x7f080001;

        public static final int loading = 0x7f080002;
        public static final int searching = 0x7f080004;
        /** 保存、提交 */
        public static final int submitting = 0x7f080003;
        public static final int save = 0x7f080005;
        public static final int delete = 0x7f080006;
        /** 删除页面，取消按钮 */
        public static final int cancel = 0x7f080007;
        public static final int ok = 0x7f08000c;
        /** 单选，多选按钮 */
        public static final int unselect_all = 0x7f08000b;
        public static final int select_all = 0x7f08000a;
        /** 忽略按钮 */
        public static final int ignore = 0x7f080009;
        /** 接收按钮 */
        public static final int receive = 0x7f080008;
        /** 相册选择 */
        public static final int picture = 0x7f08000d;
        /** 是否确认退出 */
        public static final int yes = 0x7f08000e;
        /** 用户名 */
        public static final int username = 0x7f08000f;
        /** 密码 */
        public static final int password = 0x7f080010;
        /** 重置密码第一次输入 */
        public static final int password1 = 0x7f080011;
        /** 重置密码第二次输入(确认密码) */
        public static final int password2 = 0x7f080012;
        /** 重置密码第二次输入(确认密码) */
        public static final int password_confirm = 0x7f080013;
        /** 性别 */
        public static final int sex = 0x7f080014;
        /** 男 */
        public static final int sex1 = 0x7f080015;
        /** 女 */
        public static final int sex2 = 0x7f080016;
        public static final int male = 0x7f080017;
        public static final int female = 0x7f080018;
        public static final int use_agreement = 0x7f08001a;
        public static final int agreement_tip = 0x7f080019;
        public static final int username_hint = 0x7f08001b;
        public static final int password_hint = 0x7f08001c;
        public static final int login_no_passport = 0x7f08001e;
        public static final int login_reg_now = 0x7f08001f;
        public static final int verifycode = 0x7f080020;
        public static final int input_verify_code = 0x7f080022;
        public static final int register = 0x7f080023;
        public static final int reg_additional_info = 0x7f080025;
        public static final int input_additional_info_banner = 0x7f080026;
        public static final int input_nickname = 0x7f080027;
        public static final int input_email = 0x7f080028;
        public static final int birthday = 0x7f080029;
        public static final int birthday_demo = 0x7f08002a;
        public static final int next = 0x7f08002b;
        public static final int login = 0x7f08002c;
        public static final int login_not_loged = 0x7f08002d;
        public static final int login_baidu = 0x7f08002e;
        public static final int login_sina = 0x7f08002f;
        public static final int login_renren = 0x7f080030;
        public static final int login_index_reg = 0x7f080031;
        public static final int logout = 0x7f080032;
        public static final int back = 0x7f080033;
        public static final int finish = 0x7f080034;
        public static final int not_clear = 0x7f080035;
        public static final int change_a_new_picture = 0x7f080036;
        public static final int register1 = 0x7f080037;
        public static final int register2 = 0x7f080038;
        public static final int register_success = 0x7f080039;
        public static final int input_the_verify_code = 0x7f080024;
        public static final int input_the_text = 0x7f080021;
        public static final int alert_title = 0x7f08003a;
        public static final int alert_network_unavailable = 0x7f08003b;
        public static final int alert_username_exists = 0x7f08003c;
        public static final int alert_username_format_error = 0x7f08003d;
        public static final int alert_username_over_length = 0x7f08003e;
        public static final int alert_password_too_simple = 0x7f08003f;
        public static final int alert_password_over_length = 0x7f080040;
        public static final int alert_password_format_error = 0x7f080041;
        public static final int alert_password_error = 0x7f080042;
        public static final int alert_password_confirm_different = 0x7f080044;
        public static final int alert_verifycode_error = 0x7f080045;
        public static final int alert_verifycode_need = 0x7f080046;
        public static final int alert_register_fail = 0x7f080047;
        public static final int alert_activating = 0x7f080048;
        public static final int alert_activate_success = 0x7f080049;
        public static final int alert_activate_failure = 0x7f08004a;
        public static final int alert_username_not_exists = 0x7f08004b;
        public static final int alert_activate_email_exists = 0x7f08004c;
        public static final int server_error = 0x7f08004d;
        public static final int alert_login_rejected = 0x7f080043;

        public static final int alert_login_fail = 0x7f080054;
        public static final int alert_login_time_out = 0x7f080055;
        public static final int alert_register_time_out = 0x7f080056;
        public static final int alert_verify_time_out = 0x7f080057;
        public static final int time_out = 0x7f08004e;
        public static final int registering = 0x7f08004f;
        public static final int refreshing_verifycode = 0x7f080050;
        public static final int dot = 0x7f080051;
        public static final int logining = 0x7f080052;
        public static final int username_title = 0x7f08005b;
        public static final int password_title = 0x7f08005c;
        public static final int bduss_title = 0x7f08005d;
        public static final int status_title = 0x7f08005a;
        public static final int status_logon = 0x7f08005e;
        public static final int status_unlogin = 0x7f08005f;
        public static final int status_register = 0x7f080060;
        public static final int status_unregistered = 0x7f080061;
        public static final int login_success = 0x7f080059;
        public static final int login_loading = 0x7f080058;

        public static final int about_title = 0x7f080118;
        public static final int about_app_name = 0x7f080119;
        public static final int about_app_version = 0x7f08011a;
        public static final int about_app_email = 0x7f08011b;
        public static final int about_app_hi_group = 0x7f08011c;
        public static final int about_app_qq_group = 0x7f08011d;
        public static final int help_title = 0x7f080076;
        public static final int help_text = 0x7f080077;

        public static final int help_close = 0x7f080078;
        public static final int activate_input_realname = 0x7f080067;
        public static final int activate_alert_realname = 0x7f08006d;
        public static final int activate_alert_realname_short = 0x7f08006c;
        public static final int activate_txt_email = 0x7f080068;
        public static final int activate_input_email = 0x7f080069;
        public static final int activate_alert_email_format = 0x7f08006f;
        public static final int activate_txt_age = 0x7f08006a;
        public static final int activate_txt2_age = 0x7f08006b;
        public static final int activate_alert_age = 0x7f080070;
        public static final int dialog_title_age = 0x7f080071;
        public static final int age_below_18 = 0x7f080072;
        public static final int age_18_to_25 = 0x7f080073;
        public static final int age_25_to_35 = 0x7f080074;
        public static final int age_above_35 = 0x7f080075;

        public static final int tab_txt_answer = 0x7f080079;
        public static final int tab_txt_ask = 0x7f08007a;
        public static final int tab_txt_result = 0x7f08007b;
        public static final int tab_txt_profile = 0x7f08007c;

        /** 答题 */
        public static final int answer_title = 0x7f080083;
        public static final int remind = 0x7f080082;
        /** 退出 */
        public static final int exit = 0x7f080081;
        public static final int report_title = 0x7f080084;
        /** 问题分类 */
        public static final int report_category = 0x7f080085;
        public static final int report_category_1 = 0x7f080086;
        public static final int report_category_2 = 0x7f080087;
        public static final int report_category_3 = 0x7f080088;
        public static final int report_extra = 0x7f080089;
        public static final int report_extra_hint = 0x7f08008a;
        public static final int friend_questions = 0x7f08008b;
        public static final int answer_my_choice = 0x7f08008c;
        public static final int answer_no_idea = 0x7f08008d;
        public static final int answer_vote_num = 0x7f08008e;
        public static final int answer_other_questions = 0x7f08008f;

        /** 提交失败 */
        public static final int error_commit = 0x7f0800b5;

        public static final int ask_title = 0x7f080090;
        /** ask 项 hint */
        public static final int ask_message_hint = 0x7f080091;
        /** 提交问题 */
        public static final int commit_question = 0x7f080092;
        /** 问题分类 */
        public static final int question_category = 0x7f080093;
        /** 没有选择分类，不能提交问题 */
        public static final int select_question_category = 0x7f080094;

        public static final int select_onemore_category = 0x7f080096;
        public static final int unknown = 0x7f080095;
        /** 图片加载失败 */
        public static final int ask_load_image_fail = 0x7f080097;

        public static final int result_ask = 0x7f080098;
        public static final int result_follow = 0x7f080099;
        public static final int result = 0x7f08009a;
        public static final int multi_delete = 0x7f08009b;
        public static final int detail = 0x7f08009c;
        public static final int delete_confirm_1 = 0x7f08009d;
        public static final int delete_cancel_1 = 0x7f08009e;
        public static final int receive_people = 0x7f08009f;
        public static final int receive_people_male = 0x7f0800a0;
        public static final int receive_people_female = 0x7f0800a1;
        /** 年龄限制 */
        public static final int receive_people_age0 = 0x7f0800a2;
        /** 年龄限制 */
        public static final int receive_people_age1 = 0x7f0800a3;
        /** 年龄限制 */
        public static final int receive_people_age2 = 0x7f0800a4;
        /** 年龄限制 */
        public static final int receive_people_age3 = 0x7f0800a5;

        public static final int more = 0x7f0800a7;
        public static final int refreshing = 0x7f0800a6;
        public static final int deleteing = 0x7f0800a8;

        public static final int tip_no_login = 0x7f0800a9;
        /** 没有问题 */
        public static final int tip_no_question = 0x7f0800aa;
        public static final int tip_no_friend_question = 0x7f0800ab;

        /** 积极反馈错误信息 */
        public static final int tip_result_no_answer = 0x7f0800ac;
        public static final int tip_result_no_follow = 0x7f0800ad;
        public static final int tip_result_no_follow_2 = 0x7f0800ae;
        public static final int tip_result_no_ask = 0x7f0800af;
        public static final int tip_result_no_ask_2 = 0x7f0800b0;

        public static final int error_no_network = 0x7f0800b1;
        public static final int error_no_get_data_error = 0x7f0800b2;
        public static final int error_no_get_more_error = 0x7f0800b3;
        public static final int error_no_friend_question = 0x7f0800b4;
        public static final int success_commit = 0x7f0800b6;

        /** 主页面 - 更多 */
        public static final int profile_btn_title_more = 0x7f0800b8;
        /** 主页面 - 编辑按钮 */
        public static final int profile_btn_edit = 0x7f0800b9;
        /** 主页面 - 百度问问提问 - 更多界面 */
        public static final int profile_txt_ask_num = 0x7f0800ba;
        /** 主页面 - 百度问问回答 - 更多界面 */
        public static final int profile_txt_reply_num = 0x7f0800bb;
        /** 主页面 - 点赞 */
        public static final int profile_txt_comment_good_num = 0x7f0800bc;
        /** 主页面 - 地址 */
        public static final int profile_txt_address = 0x7f0800bd;
        /** 主页面 - 好友 */
        public static final int profile_txt_friends = 0x7f0800be;
        /** 主页面 - 好友添加 */
        public static final int profile_txt_friends_add = 0x7f0800bf;
        /** 主页面 - 勋章已获得 */
        public static final int profile_txt_medal_acquired = 0x7f0800c0;
        /** 主页面 - 勋章未获得 */
        public static final int profile_txt_medal_not_acquired = 0x7f0800c1;
        /** 主页面 - 百度活动 - 老活动 - 调查问卷 */
        public static final int profile_txt_activity = 0x7f0800c2;
        /** 主页面 - 百度活动 - 新活动 - 活动提示 */
        public static final int profile_txt_activity_new = 0x7f0800c3;
        /** 主页面 - 头像 - 上传中 */
        public static final int profile_photo_uploading = 0x7f0800c4;
        /** 主页面 - 头像 - 上传完毕 */
        public static final int profile_photo_uploaded = 0x7f0800c5;
        /** 主页面 - 头像 - 上传失败 */
        public static final int profile_photo_upload_fail = 0x7f0800c6;
        /** 主页面 - 头像 - 未加载头像 */
        public static final int profile_tip_unloaded = 0x7f0800c7;
        /** 主页面 - 默认个人介绍文字 */
        public static final int profile_default_intro = 0x7f0800c8;
        /** 主页面 - 百度活动 - 新活动 - 活动提示 - 空 */
        public static final int profile_txt_op_activity_empty = 0x7f0800c9;
        /** 主页面 - 百度活动 - 新活动 - 活动提示 - 最新 */
        public static final int profile_txt_op_activity_new = 0x7f0800ca;
        /** 资料编辑页面 - 保存 */
        public static final int profile_edit_txt_title_save = 0x7f0800cd;
        /** 资料编辑页面 - 昵称 */
        public static final int profile_edit_txt_name = 0x7f0800cf;
        /** 资料编辑页面 - 昵称 - 提示 */
        public static final int profile_edit_txt_name_hint = 0x7f0800d0;
        /** 资料编辑页面 - 用户名 */
        public static final int profile_edit_txt_username = 0x7f0800ce;
        /** 资料编辑页面 - 性别 */
        public static final int profile_edit_txt_gender = 0x7f0800d1;
        /** 资料编辑页面 - 性别 - 男 */
        public static final int profile_edit_txt_gender_male = 0x7f0800d2;
        /** 资料编辑页面 - 性别 - 女 */
        public static final int profile_edit_txt_gender_female = 0x7f0800d3;
        /** 资料编辑页面 - 年龄 */
        public static final int profile_edit_txt_age_stage = 0x7f0800d4;
        /** 资料编辑页面 - 地址 */
        public static final int profile_edit_txt_address = 0x7f0800d5;
        /** 资料编辑页面 - 地址 - 提示 */
        public static final int profile_edit_txt_address_hint = 0x7f0800d6;
        /** 资料编辑页面 - 年龄 - 提示 */
        public static final int profile_edit_txt_age_hint = 0x7f0800d7;
        /** 资料编辑页面 - Email */
        public static final int profile_edit_txt_email = 0x7f0800d8;
        /** 资料编辑页面 - Email - 提示 */
        public static final int profile_edit_txt_email_hint = 0x7f0800d9;
        /** 资料编辑页面 - phone */
        public static final int profile_edit_txt_phone = 0x7f0800da;
        /** 资料编辑页面 - Intro */
        public static final int profile_edit_txt_intro = 0x7f0800db;
        /** 资料编辑页面 - Intro - 提示 */
        public static final int profile_edit_txt_intro_hint = 0x7f0800dc;
        /** 资料编辑页面 - 地址 */
        public static final int profile_edit_txt_address_string = 0x7f0800dd;
        /** 资料编辑页面 - 对话框 - 省份 */
        public static final int dialog_title_province = 0x7f0800de;
        /** 资料编辑页面 - 对话框 - 城市 */
        public static final int dialog_title_city = 0x7f0800df;
        /** 资料编辑页面 - 验证 - 昵称未输入 */
        public static final int profile_edit_alert_name = 0x7f0800e0;
        /** 资料编辑页面 - 验证 - 昵称长度 */
        public static final int profile_edit_alert_name_length = 0x7f0800e1;
        /** 资料编辑页面 - 验证 - Email 未输入 */
        public static final int profile_edit_alert_email = 0x7f0800e2;
        /** 资料编辑页面 - 验证 - Email 格式 */
        public static final int profile_edit_alert_email_format = 0x7f0800e3;
        /** 资料编辑页面 - 验证 - 电话号码未输入 */
        public static final int profile_edit_alert_phone = 0x7f0800e4;
        /** 资料编辑页面 - 验证 - 电话号码格式 */
        public static final int profile_edit_alert_phone_format = 0x7f0800e5;
        /** 资料编辑页面 - 验证 - Intro 长度 */
        public static final int profile_edit_alert_intro = 0x7f0800e6;
        /** 资料编辑页面 - 测试 - 用户名 */
        public static final int profile_edit_test_txt_username = 0x7f0800e7;
        /** 资料编辑页面 - 测试 - 昵称 */
        public static final int profile_edit_test_txt_name = 0x7f0800e8;
        /** 资料编辑页面 - 测试 - 省市 */
        public static final int profile_edit_test_txt_distinct_cy = 0x7f0800e9;
        /** 资料编辑页面 - 测试 - Email */
        public static final int profile_edit_test_txt_email = 0x7f0800ea;
        /** 勋章页面 - 无勋章 */
        public static final int medal_txt_empty = 0x7f0800ec;
        /** 勋章页面 - 无勋章 - 提示 */
        public static final int medal_txt_empty_tip = 0x7f0800ed;
        /** 勋章页面 - 勋章 */
        public static final int medal_txt_comment_got = 0x7f0800ef;
        /** 勋章页面 - 下级勋章 */
        public static final int medal_txt_comment_need = 0x7f0800ee;
        /** 勋章页面 - 勋章 */
        public static final int medal_txt_bottom_tip = 0x7f0800f0;
        /** 勋章页面 - 勋章未解锁 */
        public static final int medal_txt_bottom_tip_none = 0x7f0800f1;
        /** 勋章页面 - 文字 - 勋章获得 */
        public static final int medal_txt_title = 0x7f0800eb;
        /** 勋章页面 - 文字 - 勋章获得条件 */
        public static final int medal_txt_name = 0x7f0800f2;
        /** 用户主页面 - 标题 */
        public static final int profile_user_txt_title = 0x7f0800f3;
        /** 用户主页面 - 添加好友 */
        public static final int profile_user_txt_friends_add = 0x7f0800f4;
        /** 用户主页面 - 待确认的好友 */
        public static final int profile_user_txt_friends_to_confirm = 0x7f0800f5;
        /** 用户主页面 - 待添加好友 */
        public static final int profile_user_txt_friends_to_be_confirmed = 0x7f0800f6;
        /** 用户主页面 - 取消好友 */
        public static final int profile_user_txt_friends_cancel = 0x7f0800f7;
        /** 用户主页面 - 百度达人 */
        public static final int profile_user_txt_talent = 0x7f0800f8;
        /** 用户主页面 - 好友确认信息 */
        public static final int profile_user_alert_friend_confirmed = 0x7f0800fa;
        /** 用户主页面 - 好友验证信息 */
        public static final int profile_user_alert_friend_to_be_confirmed = 0x7f0800f9;
        /** 用户主页面 - 好友取消信息 */
        public static final int profile_user_alert_friend_canceled = 0x7f0800fb;
        /** 用户主页面 - 取消好友列表Tip */
        public static final int profile_user_tip_friend_canceled = 0x7f0800fc;

        /** 添加好友 搜索 */
        public static final int friend_add_title = 0x7f0800fd;
        /** 添加好友--搜索hint */
        public static final int friend_add_search_hint = 0x7f0800fe;
        /** 添加好友--搜索校验 */
        public static final int friend_add_search_empty = 0x7f080100;
        /** 添加好友--检验长度 */
        public static final int friend_add_alert_input_empty = 0x7f080101;
        /** 添加好友--搜索 */
        public static final int friend_add_btn_search = 0x7f0800ff;
        /** 添加好友--已经是好友 */
        public static final int friend_add_btn_is_friend = 0x7f080102;
        /** 添加好友--添加好友 */
        public static final int friend_add_btn_add_friend = 0x7f080103;
        /** 添加好友--接收 */
        public static final int friend_add_btn_receive = 0x7f080105;
        /** 添加好友--已发 */
        public static final int friend_add_btn_sent = 0x7f080104;
        /** 添加好友--ID: */
        public static final int friend_add_txt_id = 0x7f080106;

        /** 好友列表 --所有 */
        public static final int friend_list_title_all = 0x7f080107;
        /** 好友列表 --申请 */
        public static final int friend_list_title_apply = 0x7f080108;
        /** 好友列表 --好友列表 */
        public static final int friend_list_friend_empty = 0x7f080109;
        /** 好友列表 --‘待确认的好友’ */
        public static final int friend_list_apply_empty = 0x7f08010a;
        /** 好友列表 --空 */
        public static final int friend_list_empty = 0x7f08010b;
        /** 好友列表 --删除 */
        public static final int friend_list_delete = 0x7f08010c;

        /** 好友提问 --标题 */
        public static final int friend_select_title = 0x7f08010d;

        public static final int activate_txt_realname = 0x7f080066;

        public static final int activate_alert_email = 0x7f08006e;

        public static final int login_bind_welcome = 0x7f080062;
        public static final int login_bind_success = 0x7f080063;
        public static final int login_bind_already_binded = 0x7f080064;

        public static final int login_bind_bind_fail = 0x7f080065;

        public static final int update_yes = 0x7f08007d;
        public static final int update_no = 0x7f08007e;
        public static final int update_tip_normal = 0x7f08007f;
        public static final int update_tip_force = 0x7f080080;

        /** 活动已经报名成功 */
        public static final int op_activity_enroll_success = 0x7f08011e;
        /** 活动已经报名失败 */
        public static final int op_activity_enroll_failed = 0x7f08011f;

        public static final int login_username_hint = 0x7f08001d;
        public static final int alert_username_password_error = 0x7f080053;
        public static final int profile_txt_title = 0x7f0800b7;
        public static final int profile_test_txt_intro = 0x7f0800cb;
        public static final int profile_edit_txt_title = 0x7f0800cc;
        public static final int settings_title = 0x7f08010e;
        public static final int settings_comment = 0x7f08010f;
        public static final int settings_check_version = 0x7f080110;
        public static final int settings_help = 0x7f080111;
        public static final int settings_about = 0x7f080112;
        public static final int settings_is_new_version = 0x7f080113;
        public static final int settings_checking_new_version = 0x7f080114;
        public static final int settings_update_now = 0x7f080115;
        public static final int settings_logout_tip = 0x7f080116;
        public static final int settings_logout_txt = 0x7f080117;
    }

    public static final class integer {
        public static final int tip_anim_duration = 0x7f060000;
        public static final int dot_anim_duration = 0x7f060001;
        public static final int refresh_anim_duration = 0x7f060002;
    }

    public static final class dimen {
        public static final int tiptext_bottom_margin = 0x7f070012;
        public static final int text_size_14 = 0x7f070013;
        public static final int text_size_16 = 0x7f070014;
        public static final int text_size_18 = 0x7f070015;
        public static final int text_size_20 = 0x7f070016;
        public static final int friend_add_item_height = 0x7f070017;
        public static final int friend_add_split_height = 0x7f070018;
        public static final int friend_list_item_height = 0x7f07001a;
        public static final int friend_list_split_height = 0x7f07001b;
        public static final int friend_list_footer_height = 0x7f07001c;
        public static final int friend_list_footer_progress_height = 0x7f07001d;
        public static final int friend_list_footer_txt_height = 0x7f07001e;
        public static final int friend_list_footer_split_height = 0x7f07001f;
        public static final int friend_list_img_size = 0x7f070020;
        public static final int profile_img_size = 0x7f070021;
        public static final int indicator_cellwidth = 0x7f070022;
        public static final int indicator_cellheight = 0x7f070023;
        public static final int dimen_answer_image_height = 0x7f070024;

        /** 广场结果列表页item高度 */
        public static final int dimen_result_item_height = 0x7f070026;
        /** 广场结果列表页item宽度 */
        public static final int dimen_result_item_width = 0x7f070025;
        public static final int dimen_fq_item_width = 0x7f070027;
        public static final int dimen_fq_item_height = 0x7f070028;
        public static final int dimen_result_image_width = 0x7f070029;
        public static final int dimen_result_image_height = 0x7f07002a;
        /** 广场问题详情高宽 */
        public static final int dimen_ask_image_width = 0x7f07002b;
        public static final int dimen_ask_image_height = 0x7f07002c;
        public static final int dimen_answer_idea_height = 0x7f070030;
        public static final int dimen_answer_noidea_height = 0x7f070031;
        public static final int btn_height = 0x7f070000;
        public static final int tip_height_1 = 0x7f070001;
        public static final int tip_height_2 = 0x7f070002;
        public static final int tip_text_width = 0x7f070003;
        public static final int question_list_item_height = 0x7f070004;
        public static final int gray_sharp_height = 0x7f070005;
        public static final int gray_sharp_width = 0x7f070006;
        public static final int gray_sharp_title_height = 0x7f070007;
        public static final int user_icon_width = 0x7f070008;
        public static final int user_icon_height = 0x7f070009;
        public static final int answer_list_item_height = 0x7f07000a;
        public static final int favourite_list_item_height = 0x7f07000c;
        public static final int friend_select_item_height = 0x7f070019;
        public static final int list_item_height = 0x7f07000b;
        public static final int refresh_header_height = 0x7f07000e;
        public static final int load_more_footer_height = 0x7f07000f;
        public static final int preview_img_width = 0x7f070010;
        public static final int preview_img_height = 0x7f070011;
        public static final int sharp_height = 0x7f07000d;
        /** 全屏宽度 */
        public static final int dimen_full_screen_width = 0x7f070032;

        /** 详情页左右空间大小 */
        public static final int dimen_detail_content_width = 0x7f07002d;

        public static final int dimen_user_image_width = 0x7f07002e;

        public static final int dimen_user_image_height = 0x7f07002f;

        public static final int dimen_ask_edittext_height = 0x7f070033;
    }

    public static final class style {
        /** 自定义样式 */
        public static final int CustomTheme = 0x7f0a0000;
        /** 提示的文字大小 */
        public static final int CostomTextStyle = 0x7f0a0001;
        public static final int TipTextStyle = 0x7f0a0002;
        /** title文字样式 */
        public static final int CostomButtonTextStyle = 0x7f0a0003;
        /** tabWidget文字样式 */
        public static final int TabWidgetTextStyle = 0x7f0a0004;
        /** tabContent文字样式 */
        public static final int TabContentTextStyle = 0x7f0a0005;
        /** tabContent文字样式（有阴影） */
        public static final int TabContentTextWithShadowStyle = 0x7f0a0006;
        /** 按钮行样式 */
        public static final int ProfileLineStyle = 0x7f0a0007;
        /** 按钮行样式（左） */
        public static final int ProfileLineLeftStyle = 0x7f0a0008;
        /** 按钮行样式（带右箭头） */
        public static final int ProfileLineRightStyle = 0x7f0a0009;
        /** 行背景样式 */
        public static final int ProfileEditLineStyle = 0x7f0a000a;
        /** 标签样式（左边） */
        public static final int ProfileEditLeftStyle = 0x7f0a000b;
        /** 标签样式（右边） */
        public static final int ProfileEditRightStyle = 0x7f0a000c;
        /** 右上角标题按钮样式 */
        public static final int TitleBarRightTextStyle = 0x7f0a000d;
        /** 确认年龄阶级框标题样式 */
        public static final int TANCStyle = 0x7f0a000e;
        /** 确认年龄阶级框标题样式 */
        public static final int TitleStyle = 0x7f0a000f;
        /** 确认年龄阶级框标题样式 */
        public static final int TitleText = 0x7f0a0010;
        /** 列表分隔字体显示样式 */
        public static final int FriendListSplitTextStyle = 0x7f0a0011;
        /** 列表没有数据字体显示样式 */
        public static final int FriendListEmptyTextStyle = 0x7f0a0012;
        /** 进度条样式 */
        public static final int BlueProgressStyle = 0x7f0a0013;
        public static final int WhiteProgressStyle = 0x7f0a0014;
    }

    public static final class id {
        /** 程序的logo */
        public static final int logo = 0x7f0b0000;
        /** 程序的版本号 */
        public static final int version = 0x7f0b0001;
        /** 百度问问logo加载窗口 */
        public static final int board = 0x7f0b0005;
        /** 百度问问logo下载动画 */
        public static final int animate = 0x7f0b0003;
        /** 下载窗口提示文本 */
        public static final int tip = 0x7f0b0004;
        /** 登录窗口包含板块 */
        public static final int scroll = 0x7f0b0002;
        public static final int login_panel_loading = 0x7f0b000b;
        public static final int login_panel_txt = 0x7f0b000c;

        public static final int activate_input_realname = 0x7f0b0006;

        public static final int activate_input_email = 0x7f0b0007;

        public static final int activate_text_age = 0x7f0b0008;

        public static final int activate_img_age = 0x7f0b0009;

        public static final int activate_btn_finish = 0x7f0b000a;

        public static final int tab_host = 0x7f0b0096;
        public static final int tab_widget = 0x7f0b0097;
        public static final int tab_content = 0x7f0b009c;
        public static final int tab_content_foreground = 0x7f0b009d;

        public static final int answer_flipper_view = 0x7f0b0068;

        public static final int answer_child_view1 = 0x7f0b0069;
        public static final int answer_child_view2 = 0x7f0b006a;

        public static final int answer_friend_questions_begin_answer = 0x7f0b0061;

        /** 好友提问列表 */
        public static final int answer_friend_questions_list = 0x7f0b0063;

        public static final int answer_friend_questions_loading_container = 0x7f0b0067;

        public static final int login_index_btn_baidu = 0x7f0b0118;

        public static final int login_index_btn_sina = 0x7f0b0119;
        public static final int login_index_btn_renren = 0x7f0b011a;
        public static final int login_index_btn_reg = 0x7f0b011b;

        public static final int verify_board = 0x7f0b0181;
        public static final int verfycode_txt = 0x7f0b011d;
        public static final int verfycode_img = 0x7f0b011e;
        public static final int login_btn = 0x7f0b0121;
        public static final int not_clear = 0x7f0b011f;

        public static final int answer_view_foreground = 0x7f0b0053;
        /** 参与问题列表容器 */
        public static final int answer_friend_questions_list_container = 0x7f0b0062;

        public static final int finish_button = 0x7f0b0183;
        public static final int change_picture_btn = 0x7f0b0182;

        public static final int answer_friend_questions_delete_bottom = 0x7f0b0064;

        public static final int answer_home_empty = 0x7f0b006b;

        public static final int linearlayout = 0x7f0b011c;
        public static final int webview = 0x7f0b010c;

        /** 参加问答后，好友在线数量 */
        public static final int tv_answer_vote_people_num = 0x7f0b0074;
        /** 参加问答后，点赞图标 */
        public static final int iv_answer_vote_opinion = 0x7f0b0071;

        /** 图片静态页面容器 */
        public static final int answer_child_scrollview = 0x7f0b004a;
        /** 问题layout */
        public static final int iv_answer_question_info_container = 0x7f0b004d;
        /** 问题text */
        public static final int iv_answer_question_info_text = 0x7f0b004f;
        /** 问题举报图标 */
        public static final int iv_answer_question_icon_report = 0x7f0b0052;
        /** 答题举报原因 */
        public static final int iv_answer_question_category = 0x7f0b0051;

        public static final int answer_fq_item_choice = 0x7f0b005b;
        /** item显示内容 */
        public static final int answer_fq_item_line1 = 0x7f0b005c;

        public static final int result_follow_list = 0x7f0b00e1;
        public static final int result_follow_list_container = 0x7f0b00e0;

        public static final int result_follow_delete_bottom = 0x7f0b00e2;

        /** 广或问答列表适配器的容器 */
        public static final int category_content_list = 0x7f0b00ae;

        /** 参与问题页面主体布局 */
        public static final int answer_content_container = 0x7f0b0084;
        /** 广场结果列表*/
        public static final int result_ask_list = 0x7f0b00c6;
        public static final int result_content_container = 0x7f0b0094;
        public static final int result_item_info_container = 0x7f0b00eb;
        /** 积极投票投赞后的提示点 */
        public static final int result_item_tips_1 = 0x7f0b00e9;
        /** 积极投票投赞后的提示 */
        public static final int result_item_tips_2 = 0x7f0b00ea;
        /** 广场结果列表投赞按钮 */
        public static final int result_item_vote_container = 0x7f0b00ef;
        /** 广场结果列表问题内容 */
        public static final int result_item_question_info = 0x7f0b00ee;
        /** 广场结果列表 - 积极反馈结果 - 踩 */
        public static final int result_item_question_vote_bad = 0x7f0b00f1;
        /** 广场结果列表 - 积极反馈结果 - 赞 */
        public static final int result_item_question_vote_good = 0x7f0b00f0;
        /** 广场结果列表 - 积极反馈结果 - 点赞总数 */
        public static final int result_item_question_vote_total = 0x7f0b00f2;
        /** 广场结果列表 - 积极反馈结果 - 昵称 */
        public static final int result_item_question_author = 0x7f0b00ec;

        /** 广场结果列表容器 */
        public static final int result_ask_list_container = 0x7f0b00c5;
        /** 广场没有提问问题 */
        public static final int result_ask_empty = 0x7f0b00c2;
        /** 广场没有提问问题 - 图片 */
        public static final int result_ask_empty_image = 0x7f0b00c3;
        /** 广场没有提问问题 - 文字 */
        public static final int result_ask_empty_text = 0x7f0b00c4;
        /** 广场无关注历史 - 图片 */
        public static final int result_follow_empty_image = 0x7f0b00de;
        /** 广场无关注历史 - 文字 */
        public static final int result_follow_empty_text = 0x7f0b00df;
        public static final int result_ask_delete_bottom = 0x7f0b00c7;
        public static final int result_ask_loading_container = 0x7f0b00ca;

        /** 底部容器 */
        public static final int toast_container = 0x7f0b006f;
        /** toast图片 */
        public static final int toast_img = 0x7f0b00a7;
        public static final int toast_text = 0x7f0b00a8;

        /** 参与 详情标题 */
        public static final int titlebar_result_detail = 0x7f0b0108;
        /** 参与 提问标题 */
        public static final int titlebar_result_ask = 0x7f0b010a;
        /** 参与 问答标题 */
        public static final int titlebar_result_follow = 0x7f0b010b;

        /** 问答主体页面 */
        public static final int answer_vote_view = 0x7f0b0070;

        public static final int answer_home_empty_text = 0x7f0b006d;

        public static final int bt_answer_question_vote_good = 0x7f0b0057;
        public static final int bt_answer_question_vote_bad = 0x7f0b0058;
        public static final int iv_answer_question_image = 0x7f0b004b;

        /** 提供答案内容 */
        public static final int et_answer_question_vote_message = 0x7f0b0056;

        /** 底部动画 */
        public static final int iv_answer_tip = 0x7f0b0055;

        /** 答题按钮 */
        public static final int iv_answer_act_image = 0x7f0b004c;
        public static final int answer_fq_item_line2 = 0x7f0b005d;
        /** 好友提问列表--没有问题 */
        public static final int answer_friend_questions_empty = 0x7f0b005e;
        /** 删除--确认 */
        public static final int answer_friend_questions_delete_confirm = 0x7f0b0065;
        /** 删除--取消 */
        public static final int answer_friend_questions_delete_cancel = 0x7f0b0066;

        /** 单选提示框--文字 */
        public static final int friend_select_txt_top = 0x7f0b003e;
        /** 单选列表项--全选 */
        public static final int friend_select_layout_select_all = 0x7f0b003b;
        /** 单选列表项--复选框 */
        public static final int friend_select_checkbox = 0x7f0b003c;

        /** 数据没有项 */
        public static final int friend_select_txt_empty = 0x7f0b0040;

        public static final int help_indicator = 0x7f0b0046;

        public static final int image_img = 0x7f0b0049;

        public static final int help_item_img = 0x7f0b0047;

        public static final int help_workspace = 0x7f0b0045;

        public static final int help_item_img_btn = 0x7f0b0048;

        /** 引导提示 */
        public static final int tiptext = 0x7f0b007d;

        /** 答题提示容器 */
        public static final int tip_layout_top = 0x7f0b007e;
        public static final int tip_image = 0x7f0b007f;
        /** 问答提示容器 */
        public static final int tip_layout_bottom = 0x7f0b0080;
        public static final int tip_progress_bar = 0x7f0b0081;
        public static final int tip_text = 0x7f0b0082;

        /** 答题容器 */
        public static final int layout_answer_container = 0x7f0b0083;
        public static final int title_shadow = 0x7f0b0085;
        /** 问答主体内容容器 */
        public static final int ask_scrollview = 0x7f0b0087;
        /** 广场容器 */
        public static final int layout_ask_container = 0x7f0b0086;
        /** 广场提问主体容器 */
        public static final int ask_layout_top = 0x7f0b0088;
        /** 广场用户提问问题内容 */
        public static final int et_ask_message = 0x7f0b008f;
        /** 提供底部白色区域显示问题字数 */
        public static final int et_ask_message_words_left = 0x7f0b0090;
        /** 广场问题分类按钮 */
        public static final int btn_send_peoples = 0x7f0b0089;
        /** 广场好友提问按钮 */
        public static final int btn_send_friends = 0x7f0b008a;
        /** 广场好友提问提示 */
        public static final int tv_send_friends_tip = 0x7f0b008b;
        /** 广场提问问题图片 */
        public static final int iv_ask_question_image = 0x7f0b008c;
        /** 广场提问问题放大镜 */
        public static final int iv_ask_question_image_magnifier = 0x7f0b008d;
        /** 广场提交问题按钮 */
        public static final int btn_ask_commit = 0x7f0b0091;
        /** 广场上方tip提示 */
        public static final int foreground_tip = 0x7f0b0092;
        /** 广场提问问题分类 */
        public static final int tv_send_question_category = 0x7f0b008e;
        public static final int result_detail_loading_container = 0x7f0b0095;
        /** 广场详情问题图片容器 */
        public static final int result_detail_question_image_container = 0x7f0b00d2;
        /** 广场详情问题图片 */
        public static final int result_detail_question_image = 0x7f0b00d3;

        /** 标题栏容器 --question detail */
        public static final int layout_qd_titlebar_container = 0x7f0b00b2;
        /** 标题栏容器 --report */
        public static final int layout_report_titlebar_container = 0x7f0b00ba;

        /** 参与 左容器 */
        public static final int titlebar_result_left = 0x7f0b0100;
        /** 参与 左按钮 */
        public static final int titlebar_result_left_btn = 0x7f0b0101;
        /** 参与 左进度 */
        public static final int titlebar_result_left_progress = 0x7f0b0102;
        /** 参与 中容器 （文字按钮） */
        public static final int titlebar_result_middle = 0x7f0b0107;
        /** 参与 右容器 */
        public static final int titlebar_result_right = 0x7f0b0104;
        /** 参与 右按钮 */
        public static final int titlebar_result_right_btn = 0x7f0b0105;
        /** 参与 右进度 */
        public static final int titlebar_result_right_progress = 0x7f0b0106;

        /** 参与 详情 --返回 */
        public static final int titlebar_result_back = 0x7f0b0103;
        /** 参与 详情 --主页 */
        public static final int titlebar_result_home = 0x7f0b0109;

        /** 用户参与 详情 --问题详情头 */
        public static final int result_detail_question_context = 0x7f0b00d4;
        public static final int result_detail_question_content1 = 0x7f0b00d5;
        public static final int result_detail_question_content2 = 0x7f0b00d6;
        public static final int result_detail_question_content_tip = 0x7f0b00d7;
        public static final int result_detail_user = 0x7f0b00cd;
        public static final int result_detail_vote_container = 0x7f0b00d8;
        public static final int result_detail_vote_bad = 0x7f0b00da;
        public static final int result_detail_vote_good = 0x7f0b00d9;
        public static final int result_detail_vote_total = 0x7f0b00db;
        public static final int result_detail_reply_count = 0x7f0b00dc;
        public static final int result_detail_reply_empty_text = 0x7f0b00cb;
        public static final int result_detail_reply_list = 0x7f0b00cc;

        public static final int result_follow_empty = 0x7f0b00dd;

        public static final int medal_list = 0x7f0b0125;

        public static final int medal_bottom_tip = 0x7f0b0126;

        public static final int result_follow_delete_confirm = 0x7f0b00e3;

        public static final int result_follow_delete_cancel = 0x7f0b00e4;

        public static final int result_follow_loading_container = 0x7f0b00e5;

        public static final int result_ask_delete_confirm = 0x7f0b00c8;

        public static final int result_ask_delete_cancel = 0x7f0b00c9;

        public static final int profile_user_layout_wrapper = 0x7f0b0152;

        public static final int medal_scroll_view = 0x7f0b0124;

        public static final int medal_title_bar = 0x7f0b0123;

        public static final int medal_img = 0x7f0b0129;

        public static final int medal_txt_type = 0x7f0b012a;

        public static final int medal_txt_about = 0x7f0b012b;

        public static final int medal_layout_empty = 0x7f0b0127;

        public static final int medal_txt_empty = 0x7f0b0128;

        public static final int friend_select_layout = 0x7f0b0039;

        public static final int send_people_sex_male = 0x7f0b00a1;
        public static final int send_people_sex_female = 0x7f0b00a2;

        public static final int send_people_age_0 = 0x7f0b00a3;
        public static final int send_people_age_1 = 0x7f0b00a4;
        public static final int send_people_age_2 = 0x7f0b00a5;
        public static final int send_people_age_3 = 0x7f0b00a6;

        public static final int dialog_list = 0x7f0b0015;
        public static final int dialog_list_title = 0x7f0b0014;

        public static final int list_checked_text = 0x7f0b009e;

        public static final int people_cat_titlebar_container = 0x7f0b009f;
        public static final int people_cat_content_container = 0x7f0b00a0;
        public static final int category_content_container = 0x7f0b00ad;
        public static final int category_content_loading_container = 0x7f0b00af;

        public static final int filter_content_container = 0x7f0b0076;
        public static final int filter_content_list = 0x7f0b0077;

        public static final int loading_progressbar = 0x7f0b007b;

        public static final int loading_textview = 0x7f0b007c;

        public static final int answer_friend_questions_empty_text = 0x7f0b0060;

        /** 标题中 --text */
        public static final int titlebar_common_middle_text = 0x7f0b00ff;
        /** 标题左 --图标 */
        public static final int titlebar_common_left_image = 0x7f0b00fc;
        /** 标题左 --容器 */
        public static final int titlebar_common_left = 0x7f0b00fb;

        public static final int profile_user_btn_add_friend = 0x7f0b0157;
        public static final int profile_user_scroll_wrapper = 0x7f0b0151;
        public static final int profile_user_imgbtn_photo = 0x7f0b0153;
        public static final int profile_user_txt_nickname = 0x7f0b0154;
        public static final int profile_user_txt_gender = 0x7f0b0155;

        public static final int profile_user_txt_address = 0x7f0b0156;
        public static final int profile_user_txt_intro = 0x7f0b015d;

        public static final int profile_user_txt_ask_num = 0x7f0b015a;
        public static final int profile_user_txt_answer_num = 0x7f0b015b;

        public static final int answer_home_empty_image = 0x7f0b006c;

        public static final int profile_user_txt_comment_good_num = 0x7f0b015c;

        public static final int profile_user_btn_cancel_friend = 0x7f0b0158;

        public static final int profile_user_table_medals = 0x7f0b015e;

        public static final int profile_user_txt_add_friend = 0x7f0b0159;

        public static final int iv_answer_question_info_container2 = 0x7f0b0050;

        /** 参与问题详情回复item容器 */
        public static final int reply_item_container = 0x7f0b00b5;
        /** 回复是包含用户头像，昵称，问他类型 */
        public static final int reply_item_user_image = 0x7f0b00b6;
        /** 广场结果列表详情页，回复 - 用户昵称 */
        public static final int reply_item_user_name = 0x7f0b00b8;
        public static final int reply_item_user_commont_good = 0x7f0b00b7;
        public static final int reply_item_context = 0x7f0b00b9;
        public static final int reply_item_opinion = 0x7f0b00b4;

        public static final int account_bind_info = 0x7f0b0110;
        public static final int answer_fq_item_image = 0x7f0b005a;
        public static final int answer_friend_questions_empty_image = 0x7f0b005f;
        public static final int apply_list_img_photo = 0x7f0b000e;
        public static final int apply_list_layout_ignore = 0x7f0b0012;
        public static final int apply_list_layout_info = 0x7f0b000d;
        public static final int apply_list_layout_receive = 0x7f0b0010;
        public static final int apply_list_txt_ignore = 0x7f0b0013;
        public static final int apply_list_txt_nickname = 0x7f0b000f;
        public static final int apply_list_txt_receive = 0x7f0b0011;
        public static final int bt_answer_question_vote_noidea = 0x7f0b0059;
        public static final int btn_report_commit = 0x7f0b00c1;
        public static final int category_content_loading_circular = 0x7f0b00b0;
        public static final int category_content_loading_text = 0x7f0b00b1;
        public static final int disable_edit = 0x7f0b0117;
        public static final int female = 0x7f0b0168;
        public static final int foot_progress_bar = 0x7f0b010e;
        public static final int foot_split = 0x7f0b010d;
        public static final int foot_text = 0x7f0b010f;
        public static final int footer_more_circular = 0x7f0b0079;
        public static final int footer_more_container = 0x7f0b0078;
        public static final int footer_more_text = 0x7f0b007a;
        public static final int friend_add_btn_search = 0x7f0b0017;
        public static final int friend_add_edt_btn_search = 0x7f0b0016;
        public static final int friend_add_item = 0x7f0b001d;
        public static final int friend_add_item_split = 0x7f0b001c;
        public static final int friend_add_layout_empty = 0x7f0b001a;
        public static final int friend_add_layout_result = 0x7f0b0018;
        public static final int friend_add_list_btn_add = 0x7f0b0024;
        public static final int friend_add_list_img_photo = 0x7f0b001f;
        public static final int friend_add_list_layout_info = 0x7f0b001e;
        public static final int friend_add_list_result = 0x7f0b0019;
        public static final int friend_add_list_txt_added = 0x7f0b0025;
        public static final int friend_add_list_txt_address = 0x7f0b0023;
        public static final int friend_add_list_txt_nickname = 0x7f0b0020;
        public static final int friend_add_list_txt_sex = 0x7f0b0022;
        public static final int friend_add_list_txt_uname = 0x7f0b0021;
        public static final int friend_add_txt_empty = 0x7f0b001b;
        public static final int friend_list_btn_delete_cancel = 0x7f0b0029;
        public static final int friend_list_btn_delete_ok = 0x7f0b0028;
        public static final int friend_list_checkbox = 0x7f0b0034;
        public static final int friend_list_img_photo = 0x7f0b0032;
        public static final int friend_list_item = 0x7f0b0036;
        public static final int friend_list_item_split = 0x7f0b0035;
        public static final int friend_list_layout_apply = 0x7f0b002d;
        public static final int friend_list_layout_delete = 0x7f0b0027;
        public static final int friend_list_layout_empty = 0x7f0b002f;
        public static final int friend_list_layout_friend = 0x7f0b002a;
        public static final int friend_list_layout_info = 0x7f0b0031;
        public static final int friend_list_list_apply = 0x7f0b002e;
        public static final int friend_list_list_friend = 0x7f0b002b;
        public static final int friend_list_top = 0x7f0b0026;
        public static final int friend_list_txt_empty = 0x7f0b0030;
        public static final int friend_list_txt_nickname = 0x7f0b0033;
        public static final int friend_list_txt_split = 0x7f0b0037;
        public static final int friend_list_txt_top = 0x7f0b002c;
        public static final int friend_select_all_layout = 0x7f0b003a;
        public static final int friend_select_img_photo = 0x7f0b0042;
        public static final int friend_select_layout_empty = 0x7f0b003f;
        public static final int friend_select_layout_info = 0x7f0b0041;
        public static final int friend_select_layout_select = 0x7f0b0044;
        public static final int friend_select_list = 0x7f0b003d;
        public static final int friend_select_top = 0x7f0b0038;
        public static final int friend_select_txt_nickname = 0x7f0b0043;
        public static final int iv_answer_question_icon_attention = 0x7f0b004e;
        public static final int iv_answer_question_vote_container = 0x7f0b0054;
        public static final int iv_answer_vote_icon = 0x7f0b0075;
        public static final int layout_result_titlebar_container = 0x7f0b0093;
        public static final int loading_container = 0x7f0b006e;
        public static final int login = 0x7f0b0115;
        public static final int login_layout_reg = 0x7f0b0116;
        public static final int logout_btn = 0x7f0b0122;
        public static final int male = 0x7f0b0167;
        public static final int next = 0x7f0b0169;
        public static final int password = 0x7f0b0114;
        public static final int password_confirm = 0x7f0b0165;
        public static final int preview_image_bottom = 0x7f0b00a9;
        public static final int preview_image_cancel = 0x7f0b00ab;
        public static final int preview_image_content = 0x7f0b00ac;
        public static final int preview_image_delete = 0x7f0b00aa;
        public static final int profile_bottom = 0x7f0b0135;
        public static final int profile_btn_edit = 0x7f0b0134;
        public static final int profile_edit_btn_address = 0x7f0b014c;
        public static final int profile_edit_btn_age_stage = 0x7f0b014b;
        public static final int profile_edit_edttxt_email = 0x7f0b014d;
        public static final int profile_edit_edttxt_intro = 0x7f0b014f;
        public static final int profile_edit_edttxt_name = 0x7f0b0147;
        public static final int profile_edit_edttxt_phone = 0x7f0b014e;
        public static final int profile_edit_gender_female = 0x7f0b014a;
        public static final int profile_edit_gender_male = 0x7f0b0149;
        public static final int profile_edit_loading = 0x7f0b0150;
        public static final int profile_edit_rdgrp_gender = 0x7f0b0148;
        public static final int profile_edit_scroll_view = 0x7f0b0145;
        public static final int profile_edit_title_bar = 0x7f0b0144;
        public static final int profile_edit_txt_username = 0x7f0b0146;
        public static final int profile_imgbtn_add_photo = 0x7f0b012e;
        public static final int profile_imgbtn_photo = 0x7f0b012d;
        public static final int profile_layout_edit = 0x7f0b0133;
        public static final int profile_layout_friends = 0x7f0b0139;
        public static final int profile_layout_friends_add = 0x7f0b013c;
        public static final int profile_layout_medal = 0x7f0b013e;
        public static final int profile_layout_op_activity = 0x7f0b0140;
        public static final int profile_loading = 0x7f0b0143;
        public static final int profile_top = 0x7f0b012c;
        public static final int profile_txt_activity = 0x7f0b0141;
        public static final int profile_txt_activity_new = 0x7f0b0142;
        public static final int profile_txt_address = 0x7f0b0131;
        public static final int profile_txt_answer_num = 0x7f0b0137;
        public static final int profile_txt_ask_num = 0x7f0b0136;
        public static final int profile_txt_comment_good_num = 0x7f0b0138;
        public static final int profile_txt_friends = 0x7f0b013a;
        public static final int profile_txt_friends_add = 0x7f0b013d;
        public static final int profile_txt_gender = 0x7f0b0130;
        public static final int profile_txt_intro = 0x7f0b0132;
        public static final int profile_txt_medal = 0x7f0b013f;
        public static final int profile_txt_new_friend_apply = 0x7f0b013b;
        public static final int profile_txt_nickname = 0x7f0b012f;
        public static final int profile_user_loading = 0x7f0b015f;
        public static final int reg_board = 0x7f0b0163;
        public static final int reg_tip = 0x7f0b0164;
        public static final int register_btn = 0x7f0b0120;
        public static final int report_category_nouse = 0x7f0b00bc;
        public static final int report_category_other = 0x7f0b00be;
        public static final int report_category_sex = 0x7f0b00bd;
        public static final int report_category_title = 0x7f0b00bb;
        public static final int report_extra_info = 0x7f0b00c0;
        public static final int report_extra_title = 0x7f0b00bf;
        public static final int result_detail_user_area = 0x7f0b00d1;
        public static final int result_detail_user_image = 0x7f0b00ce;
        public static final int result_detail_user_name = 0x7f0b00cf;
        public static final int result_detail_user_sex = 0x7f0b00d0;
        public static final int result_item_choice = 0x7f0b00e7;
        public static final int result_item_image = 0x7f0b00e6;
        public static final int result_item_question_title = 0x7f0b00ed;
        public static final int result_item_tips_container = 0x7f0b00e8;
        public static final int result_qd_loading_container = 0x7f0b00b3;
        public static final int settings_about = 0x7f0b0170;
        public static final int settings_check_version = 0x7f0b016c;
        public static final int settings_comment = 0x7f0b016a;
        public static final int settings_help = 0x7f0b016e;
        public static final int settings_logout = 0x7f0b0172;
        public static final int settings_txt_about = 0x7f0b0171;
        public static final int settings_txt_check_version = 0x7f0b016d;
        public static final int settings_txt_comment = 0x7f0b016b;
        public static final int settings_txt_help = 0x7f0b016f;
        public static final int settings_txt_logout = 0x7f0b0173;
        public static final int sex_check = 0x7f0b0166;
        public static final int splash_bottom = 0x7f0b0174;
        public static final int tab_answer = 0x7f0b0098;
        public static final int tab_ask = 0x7f0b0099;
        public static final int tab_result = 0x7f0b009a;
        public static final int tab_user = 0x7f0b009b;
        public static final int text1 = 0x7f0b0160;
        public static final int text2 = 0x7f0b0161;
        public static final int text3 = 0x7f0b0162;
        public static final int title = 0x7f0b0179;
        public static final int title_bar = 0x7f0b0175;
        public static final int title_btn_left = 0x7f0b0177;
        public static final int title_btn_right = 0x7f0b017b;
        public static final int title_friend_layout_mid = 0x7f0b017e;
        public static final int title_friend_mid = 0x7f0b017d;
        public static final int title_friend_txt_left = 0x7f0b017f;
        public static final int title_friend_txt_right = 0x7f0b0180;
        public static final int title_layout_left = 0x7f0b0176;
        public static final int title_layout_right = 0x7f0b017a;
        public static final int title_progress_bar_left = 0x7f0b0178;
        public static final int title_progress_bar_right = 0x7f0b017c;
        public static final int titlebar_answer_back = 0x7f0b00f6;
        public static final int titlebar_answer_left = 0x7f0b00f3;
        public static final int titlebar_answer_left_btn = 0x7f0b00f4;
        public static final int titlebar_answer_middle = 0x7f0b00f9;
        public static final int titlebar_answer_right = 0x7f0b00f7;
        public static final int titlebar_answer_right_btn = 0x7f0b00f8;
        public static final int titlebar_answer_text = 0x7f0b00fa;
        public static final int titlebar_answer_tip = 0x7f0b00f5;
        public static final int titlebar_common_right = 0x7f0b00fd;
        public static final int titlebar_common_right_image = 0x7f0b00fe;
        public static final int tv_answer_vote_bad = 0x7f0b0073;
        public static final int tv_answer_vote_good = 0x7f0b0072;
        public static final int user_avatar = 0x7f0b0111;
        public static final int username = 0x7f0b0113;
        public static final int welcome = 0x7f0b0112;
    }

    /** 自定义控件 */
    public static final class styleable {
        public static final int[] CellLayout = { 0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
                0x7f010005, 0x7f010006, 0x7f010007 };
        public static final int[] DocIndicator = { 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c };
        public static final int CellLayout_cellWidth = 0;
        public static final int CellLayout_cellHeight = 1;
        public static final int CellLayout_longAxisStartPadding = 2;
        public static final int CellLayout_longAxisEndPadding = 3;
        public static final int CellLayout_shortAxisStartPadding = 4;
        public static final int CellLayout_shortAxisEndPadding = 5;
        public static final int CellLayout_shortAxisCells = 6;
        public static final int CellLayout_longAxisCells = 7;

        public static final int DocIndicator_lightImage = 0;
        public static final int DocIndicator_darkImage = 1;
        public static final int DocIndicator_dotWidth = 2;
        public static final int DocIndicator_total = 3;
        public static final int DocIndicator_current = 4;
    }
}
