package nl.quanorex.haven;

public final class R {
  private R() {}

  public static final class color {
    public static int black = 2131034145;

    public static int purple_200 = 2131034188;

    public static int purple_500 = 2131034189;

    public static int purple_700 = 2131034190;

    public static int teal_200 = 2131034203;

    public static int teal_700 = 2131034204;

    public static int white = 2131034209;

    public static int window_background = 2131034210;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_background = 2131165277;

    public static int ic_launcher_foreground = 2131165278;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131492864;

    public static int ic_launcher_foreground = 2131492865;

    public static int ic_launcher_round = 2131492866;

    private mipmap() {}
  }

  public static final class plurals {
    public static int done_tasks_count = 2131558400;

    private plurals() {}
  }

  public static final class string {
    public static int about = 2131623963;

    public static int account = 2131623964;

    public static int account_created = 2131623965;

    public static int add = 2131623966;

    public static int add_asset_subtitle = 2131623967;

    public static int add_asset_title = 2131623968;

    public static int add_item_inventory = 2131623969;

    public static int add_note = 2131623970;

    public static int add_note_fab = 2131623971;

    public static int add_task = 2131623972;

    public static int already_member = 2131623973;

    public static int app_name = 2131623975;

    public static int app_version = 2131623976;

    public static int approve = 2131623977;

    public static int approve_member = 2131623978;

    public static int asset = 2131623979;

    public static int asset_description = 2131623980;

    public static int asset_name = 2131623981;

    public static int asset_type = 2131623982;

    public static int assignee = 2131623983;

    public static int back = 2131623984;

    public static int booked_by = 2131623985;

    public static int calendar = 2131623986;

    public static int cancel = 2131623994;

    public static int category = 2131623995;

    public static int change_password = 2131623996;

    public static int chat = 2131623997;

    public static int close = 2131623998;

    public static int collapse_all = 2131624001;

    public static int color_update_failed = 2131624002;

    public static int confirm = 2131624003;

    public static int create_account = 2131624004;

    public static int create_asset_description = 2131624005;

    public static int create_asset_failed = 2131624006;

    public static int create_asset_option = 2131624007;

    public static int create_reservation = 2131624008;

    public static int current_password = 2131624009;

    public static int date_from = 2131624010;

    public static int date_to = 2131624011;

    public static int delete = 2131624014;

    public static int delete_account = 2131624015;

    public static int delete_account_confirm = 2131624016;

    public static int delete_account_failed = 2131624017;

    public static int delete_account_warning = 2131624018;

    public static int delete_asset = 2131624019;

    public static int delete_asset_confirm = 2131624020;

    public static int delete_confirm_keyword = 2131624021;

    public static int delete_message = 2131624022;

    public static int delete_reservation = 2131624023;

    public static int delete_reservation_confirm = 2131624024;

    public static int demote_to_member = 2131624025;

    public static int discard = 2131624026;

    public static int discard_changes = 2131624027;

    public static int discard_changes_body = 2131624028;

    public static int done_tasks = 2131624029;

    public static int due_date = 2131624031;

    public static int edit_asset = 2131624032;

    public static int edit_item = 2131624033;

    public static int edit_name = 2131624034;

    public static int edit_note = 2131624035;

    public static int edit_reservation = 2131624036;

    public static int edit_task = 2131624037;

    public static int email = 2131624038;

    public static int empty_assets_subtitle = 2131624039;

    public static int empty_assets_title = 2131624040;

    public static int end_at = 2131624041;

    public static int error_label = 2131624042;

    public static int error_unknown = 2131624043;

    public static int expand_all = 2131624044;

    public static int folder = 2131624045;

    public static int folder_hint = 2131624046;

    public static int fri = 2131624047;

    public static int full_name = 2131624048;

    public static int general = 2131624049;

    public static int hide_password = 2131624050;

    public static int invalid_date = 2131624053;

    public static int inventory = 2131624054;

    public static int invite_code = 2131624055;

    public static int invite_code_hint = 2131624056;

    public static int invite_regenerate = 2131624057;

    public static int invite_regenerate_confirm = 2131624058;

    public static int invite_share = 2131624059;

    public static int invite_share_message = 2131624060;

    public static int item_name = 2131624061;

    public static int item_notes = 2131624062;

    public static int join = 2131624063;

    public static int join_already_member = 2131624064;

    public static int join_asset_description = 2131624065;

    public static int join_asset_option = 2131624066;

    public static int join_failed = 2131624067;

    public static int join_invalid_code = 2131624068;

    public static int join_request_sent = 2131624069;

    public static int join_success = 2131624070;

    public static int join_with_code = 2131624071;

    public static int keep_editing = 2131624072;

    public static int language = 2131624073;

    public static int language_subtitle = 2131624074;

    public static int legal = 2131624075;

    public static int loading = 2131624076;

    public static int login = 2131624077;

    public static int login_failed = 2131624078;

    public static int logout = 2131624079;

    public static int manage = 2131624137;

    public static int member = 2131624138;

    public static int member_actions = 2131624139;

    public static int member_with_you = 2131624140;

    public static int members = 2131624141;

    public static int message_hint = 2131624142;

    public static int mon = 2131624143;

    public static int my_assets = 2131624144;

    public static int my_reservation = 2131624145;

    public static int new_asset = 2131624147;

    public static int new_note = 2131624148;

    public static int new_password = 2131624149;

    public static int new_reservation = 2131624150;

    public static int no_account_yet = 2131624151;

    public static int no_assets_found = 2131624152;

    public static int no_assignee = 2131624153;

    public static int no_inventory = 2131624154;

    public static int no_members = 2131624155;

    public static int no_messages = 2131624156;

    public static int no_notes = 2131624157;

    public static int no_notes_match = 2131624158;

    public static int no_pending_requests = 2131624159;

    public static int no_reservations = 2131624160;

    public static int no_search_results = 2131624161;

    public static int no_tasks = 2131624162;

    public static int note = 2131624164;

    public static int note_body = 2131624165;

    public static int note_category = 2131624166;

    public static int note_title = 2131624167;

    public static int notes = 2131624168;

    public static int notes_filter_all = 2131624169;

    public static int offline_banner = 2131624170;

    public static int open_tasks = 2131624171;

    public static int optional_note = 2131624172;

    public static int overdue = 2131624173;

    public static int owner = 2131624174;

    public static int password = 2131624175;

    public static int password_changed = 2131624176;

    public static int password_min_length = 2131624177;

    public static int pending_approval = 2131624178;

    public static int pending_requests = 2131624179;

    public static int photo_add = 2131624180;

    public static int photo_change = 2131624181;

    public static int privacy_policy = 2131624182;

    public static int profile_updated = 2131624183;

    public static int promote_to_owner = 2131624184;

    public static int quantity = 2131624185;

    public static int refresh = 2131624188;

    public static int register = 2131624189;

    public static int register_failed = 2131624190;

    public static int reject_member = 2131624191;

    public static int remove = 2131624192;

    public static int remove_member = 2131624193;

    public static int reservation_detail = 2131624194;

    public static int reservations = 2131624195;

    public static int reserve = 2131624196;

    public static int role_badge_member = 2131624197;

    public static int role_badge_owner = 2131624198;

    public static int role_member = 2131624199;

    public static int role_owner = 2131624200;

    public static int sat = 2131624201;

    public static int save = 2131624202;

    public static int search = 2131624203;

    public static int search_assets = 2131624204;

    public static int search_assets_hint = 2131624205;

    public static int search_notes = 2131624207;

    public static int select_reservation = 2131624208;

    public static int send_message = 2131624210;

    public static int server_error = 2131624211;

    public static int session_expired = 2131624212;

    public static int settings = 2131624213;

    public static int show_password = 2131624214;

    public static int signed_in_as = 2131624215;

    public static int start_at = 2131624216;

    public static int status = 2131624220;

    public static int status_low = 2131624222;

    public static int status_missing = 2131624223;

    public static int status_ok = 2131624224;

    public static int sun = 2131624225;

    public static int tab_calendar = 2131624228;

    public static int tab_chat = 2131624229;

    public static int tab_inventory = 2131624230;

    public static int tab_manage = 2131624231;

    public static int tab_notes = 2131624232;

    public static int tab_tasks = 2131624233;

    public static int task_description = 2131624234;

    public static int task_title = 2131624235;

    public static int tasks = 2131624236;

    public static int terms_of_service = 2131624238;

    public static int thu = 2131624239;

    public static int time_from = 2131624240;

    public static int time_to = 2131624241;

    public static int tue = 2131624244;

    public static int type_asset_name_to_confirm = 2131624245;

    public static int type_boat = 2131624246;

    public static int type_camper = 2131624247;

    public static int type_car = 2131624248;

    public static int type_caravan = 2131624249;

    public static int type_helicopter = 2131624250;

    public static int type_holiday_home = 2131624251;

    public static int type_other = 2131624252;

    public static int type_plane = 2131624253;

    public static int username = 2131624254;

    public static int wed = 2131624255;

    public static int your_color = 2131624256;

    public static int your_color_subtitle = 2131624257;

    private string() {}
  }

  public static final class style {
    public static int Theme_Haven = 2131689743;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2131820544;

    public static int data_extraction_rules = 2131820545;

    public static int locale_config = 2131820546;

    private xml() {}
  }
}
