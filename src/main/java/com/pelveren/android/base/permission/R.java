package com.pelveren.android.base.permission;

public final class R {
    private R() {}

    public static final class color {
        public static final int permissionx_default_dialog_bg = 2131034298;
        public static final int permissionx_split_line = 2131034299;
        public static final int permissionx_text_color = 2131034300;
        public static final int permissionx_tint_color = 2131034301;
        private color() {}
    }

    public static final class drawable {
        public static final int permissionx_default_dialog_bg = 2131165377;
        public static final int permissionx_ic_alert = 2131165378;
        public static final int permissionx_ic_install = 2131165379;
        public static final int permissionx_ic_notification = 2131165380;
        public static final int permissionx_ic_setting = 2131165381;
        private drawable() {}
    }

    public static final class id {
        public static final int messageText = 2131230992;
        public static final int negativeBtn = 2131231028;
        public static final int negativeLayout = 2131231030;
        public static final int permissionIcon = 2131231052;
        public static final int permissionText = 2131231053;
        public static final int permissionsLayout = 2131231054;
        public static final int positiveBtn = 2131231059;
        public static final int positiveLayout = 2131231061;
        private id() {}
    }

    public static final class layout {
        public static final int permissionx_default_dialog_layout = 2131427448;
        public static final int permissionx_permission_item = 2131427449;
        private layout() {}
    }

    public static final class string {
        public static final int permissionx_access_background_location = 2131689749;
        public static final int permissionx_body_sensor_background = 2131689750;
        public static final int permissionx_manage_external_storage = 2131689751;
        public static final int permissionx_post_notification = 2131689752;
        public static final int permissionx_request_install_packages = 2131689753;
        public static final int permissionx_system_alert_window = 2131689754;
        public static final int permissionx_write_settings = 2131689755;
        private string() {}
    }

    public static final class style {
        public static final int PermissionXDefaultDialog = 2131755249;
        private style() {}
    }
}
