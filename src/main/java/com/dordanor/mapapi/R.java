package com.dordanor.mapapi;

public final class R {
    public static final class dimen {
        public static final int padding_large=0x7f070002;
        public static final int padding_medium=0x7f070001;
        public static final int padding_small=0x7f070000;
    }
    public static final class drawable {
        public static final int aeropuerto=0x7f020000;
        public static final int aeropuerto_menu=0x7f020001;
        public static final int bancos=0x7f020007;
        public static final int bancos_menu=0x7f020008;
        public static final int cajeros=0x7f020010;
        public static final int cajeros_menu=0x7f020011;
        public static final int camera=0x7f020012;
        public static final int comida=0x7f02001d;
        public static final int comida_menu=0x7f02001e;
        public static final int entrenimie=0x7f020030;
        public static final int entrenimie_menu=0x7f020031;
        public static final int gasolineras=0x7f020038;
        public static final int gasolineras_menu=0x7f020039;
        public static final int hospeda=0x7f020040;
        public static final int hospeda_menu=0x7f020041;
        public static final int ic_action_search=0x7f020042;
        public static final int ic_launcher=0x7f020043;
        public static final int max_speed=0x7f020053;
        public static final int medical=0x7f020054;
        public static final int medical_menu=0x7f020055;
        public static final int nocturnos=0x7f02005d;
        public static final int nocturnos_menu=0x7f02005e;
        public static final int recreacion=0x7f020066;
        public static final int recreacion_menu=0x7f020067;
        public static final int rojaa=0x7f02006c;
        public static final int rojaa_big=0x7f02006d;
        public static final int tiendas=0x7f020087;
        public static final int tiendas_menu=0x7f020088;
        public static final int transporte=0x7f020089;
        public static final int transporte_menu=0x7f02008a;
        public static final int verde=0x7f020094;
        public static final int verde_big=0x7f020095;
        public static final int zonasverdes=0x7f020099;
        public static final int zonasverdes_menu=0x7f02009a;
    }
    public static final class id {
        public static final int Header=0x7f0c000a;
        public static final int LinearLayout2=0x7f0c005e;
        public static final int MapCanvas=0x7f0c0011;
        public static final int MapLayout=0x7f0c0009;
        public static final int RelativeLayout1=0x7f0c002e;
        public static final int backButton=0x7f0c0023;
        public static final int calcRouteButton=0x7f0c0065;
        public static final int cancelButton=0x7f0c0017;
        public static final int closeButton=0x7f0c0051;
        public static final int findAddressBox=0x7f0c0058;
        public static final int galleryView=0x7f0c005a;
        public static final int horizontalScrollView1=0x7f0c0059;
        public static final int labelTextView=0x7f0c0067;
        public static final int listView1=0x7f0c006b;
        public static final int mapCanvasView1=0x7f0c0012;
        public static final int markerImageView=0x7f0c0066;
        public static final int menu_settings=0x7f0c0072;
        public static final int poiListView=0x7f0c006c;
        public static final int selectButton=0x7f0c005b;
        public static final int showOnMapButton=0x7f0c0064;
        public static final int zoomInbutton=0x7f0c0013;
        public static final int zoomOutbutton=0x7f0c0014;
    }
    public static final class layout {
        public static final int activity_map_gea=0x7f030001;
        public static final int find_adress_dialog=0x7f030009;
        public static final int map_option_dialog=0x7f03000b;
        public static final int marker_item=0x7f03000c;
        public static final int poi_category_activity=0x7f03000e;
        public static final int poi_list_dialog=0x7f03000f;
    }
    public static final class menu {
        public static final int activity_map_gea=0x7f0b0001;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int menu_settings=0x7f080001;
        public static final int title_activity_map_gea=0x7f080002;
    }
    public static final class style {
        public static final int AppTheme=0x7f090000;
    }
}
