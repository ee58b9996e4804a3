package never.slave.again.xls;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int directory=0x7f020000;
        public static final int directory_icon=0x7f020001;
        public static final int directory_up=0x7f020002;
        public static final int exit=0x7f020003;
        public static final int file=0x7f020004;
        public static final int file_icon=0x7f020005;
        public static final int font_type=0x7f020006;
        public static final int fontselect=0x7f020007;
        public static final int fontsize=0x7f020008;
        public static final int help=0x7f020009;
        public static final int ic_launcher=0x7f02000a;
        public static final int newfile=0x7f02000b;
        public static final int open=0x7f02000c;
        public static final int pdf2=0x7f02000d;
        public static final int web=0x7f02000e;
    }
    public static final class id {
        public static final int buttonBeta=0x7f090005;
        public static final int buttonGamma=0x7f090006;
        public static final int buttons=0x7f090004;
        public static final int cancel=0x7f09000d;
        public static final int cancelColor=0x7f090009;
        public static final int checkboxCase=0x7f09000c;
        public static final int colums=0x7f090013;
        public static final int desc=0x7f090011;
        public static final int exit_button=0x7f090019;
        public static final int fontFamilyList=0x7f090003;
        public static final int fontSizeList=0x7f090002;
        public static final int gridViewColors=0x7f090007;
        public static final int icon=0x7f09000f;
        public static final int linearLayoutwebview=0x7f090000;
        public static final int ok=0x7f09000e;
        public static final int replacewith=0x7f09000b;
        public static final int restoreColor=0x7f090008;
        public static final int rows=0x7f090012;
        public static final int tableborder=0x7f090016;
        public static final int tablecellpadding=0x7f090018;
        public static final int tablecellspacing=0x7f090017;
        public static final int tableheight=0x7f090015;
        public static final int title=0x7f090010;
        public static final int webView2=0x7f090001;
        public static final int whatseacrh=0x7f09000a;
    }
    public static final class integer {
        public static final int colorGridColumnWidth=0x7f060000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int color_picker=0x7f030001;
        public static final int dialog_main=0x7f030002;
        public static final int list_item=0x7f030003;
        public static final int table_dialog=0x7f030004;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int app_name=0x7f050000;
        public static final int exit_value=0x7f050003;
        public static final int newfile=0x7f050002;
        public static final int showfile=0x7f050004;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
