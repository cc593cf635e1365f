package com.seltefen.animeinfo;

public final class R {
    public static final class style {
        public static final int ActionBarTitle=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int MyActionBar=0x7f070002;
        public static final int MyActionButtonOverflow=0x7f070003;
        public static final int MyTheme=0x7f070004;
    }
    public static final class string {
        public static final int action_favorite=0x7f060000;
        public static final int action_show_all_anime=0x7f060001;
        public static final int action_show_favorites=0x7f060002;
        public static final int anime_info_cached=0x7f060003;
        public static final int anime_info_downloaded=0x7f060004;
        public static final int anime_list_downloaded=0x7f060005;
        public static final int app_name=0x7f060006;
        public static final int browse_anime=0x7f060007;
        public static final int favorite_anime=0x7f060008;
        public static final int loading_anime_info_message=0x7f060009;
        public static final int loading_anime_list_message=0x7f06000a;
        public static final int no_internet=0x7f06000b;
        public static final int search_hint=0x7f06000c;
        public static final int search_title=0x7f06000d;
        public static final int title_activity_anime_info=0x7f06000e;
        public static final int wait=0x7f06000f;
    }
    public static final class menu {
        public static final int anime_info_items=0x7f080000;
        public static final int anime_list_items=0x7f080001;
    }
    public static final class layout {
        public static final int activity_anime_info=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int anime_title_row=0x7f030002;
        public static final int description_dialog=0x7f030003;
        public static final int image_dialog=0x7f030004;
        public static final int listrow_child=0x7f030005;
        public static final int listrow_group=0x7f030006;
    }
    public static final class id {
        public static final int aniDbUrl=0x7f090008;
        public static final int animeUrl=0x7f090009;
        public static final int anime_main_info=0x7f090003;
        public static final int anime_picture=0x7f090002;
        public static final int childView=0x7f090013;
        public static final int childViewAvatar=0x7f090012;
        public static final int clearButton=0x7f09000d;
        public static final int descriptionLabel=0x7f09000f;
        public static final int descriptionText=0x7f090010;
        public static final int favorite=0x7f090015;
        public static final int groupView=0x7f090014;
        public static final int imageDialog=0x7f090011;
        public static final int label=0x7f09000e;
        public static final int main_info_container=0x7f090001;
        public static final int rating=0x7f090007;
        public static final int relatedAnimeExList=0x7f09000a;
        public static final int rootScrollView=0x7f090000;
        public static final int search=0x7f090016;
        public static final int searchBox=0x7f09000c;
        public static final int searchFrame=0x7f09000b;
        public static final int show_favorites=0x7f090017;
        public static final int title=0x7f090004;
        public static final int type_episodes=0x7f090005;
        public static final int year=0x7f090006;
    }
    public static final class drawable {
        public static final int apptheme_fastscroll_thumb_default_holo=0x7f020000;
        public static final int apptheme_fastscroll_thumb_pressed_holo=0x7f020001;
        public static final int apptheme_text_select_handle_left=0x7f020002;
        public static final int apptheme_text_select_handle_middle=0x7f020003;
        public static final int apptheme_text_select_handle_right=0x7f020004;
        public static final int apptheme_textfield_activated_holo_light=0x7f020005;
        public static final int apptheme_textfield_default_holo_light=0x7f020006;
        public static final int apptheme_textfield_disabled_focused_holo_light=0x7f020007;
        public static final int apptheme_textfield_disabled_holo_light=0x7f020008;
        public static final int apptheme_textfield_focused_holo_light=0x7f020009;
        public static final int default_avatar=0x7f02000a;
        public static final int expandable_list_child_selector=0x7f02000b;
        public static final int ic_action_favorite_empty=0x7f02000c;
        public static final int ic_action_favorite_full=0x7f02000d;
        public static final int ic_action_remove=0x7f02000e;
        public static final int ic_action_search=0x7f02000f;
        public static final int ic_action_settings=0x7f020010;
        public static final int ic_launcher=0x7f020011;
        public static final int japan_flag=0x7f020012;
        public static final int my_edit_text=0x7f020013;
        public static final int my_fast_scroll=0x7f020014;
        public static final int row_1_selector=0x7f020015;
        public static final int row_2_selector=0x7f020016;
        public static final int row_text_selector=0x7f020017;
        public static final int uk_flag=0x7f020018;
        public static final int url_button_selector=0x7f020019;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
    }
    public static final class color {
        public static final int action_bar=0x7f040000;
        public static final int action_bar_title=0x7f040001;
        public static final int anime_info_background=0x7f040002;
        public static final int expandableListBody=0x7f040003;
        public static final int expandableListBodyPressed=0x7f040004;
        public static final int expandableListHeader=0x7f040005;
        public static final int highlight=0x7f040006;
        public static final int list_background=0x7f040007;
        public static final int row_1=0x7f040008;
        public static final int row_1_pressed=0x7f040009;
        public static final int row_2=0x7f04000a;
        public static final int row_2_pressed=0x7f04000b;
        public static final int textDarkOrange=0x7f04000c;
        public static final int textOrange=0x7f04000d;
    }
    public static final class attr {
    }
}
