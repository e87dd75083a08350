/*
 * Holds the word lists that spoken TV commands are compared against, one public array per group of
 * phrasings that count as the same word or command. Most arrays pair an English form with one or
 * more Vietnamese forms. Jarvis reads Ar59 to turn a leading TV word into the trigger tivi. The
 * class has no methods and keeps nothing but these fixed lists.
 */
package com.galralia.anhtra.youtubeutils.TiviHelper;

public class JarvisConstant {
    /**
     * ArChl lists kênh together with the near-sounding kinh, cân and đài. The same lên and xuống
     * in ArUp and ArDown also appear in Ar19 and Ar31, so a search across several arrays can match
     * both.
     */
    public static final String[] ArChl = new String[]{"kênh", "kinh", "đài", "cân"};
    public static final String[] ArVol = new String[]{"âm lượng", "tiếng", "âm thanh", "loa"};
    public static final String[] ArUp = new String[]{"tăng", "cộng", "lên"};
    public static final String[] ArDown = new String[]{"giảm", "trừ", "xuống"};
    public static final String[] Ar0 = new String[]{"power off", "tắt nguồn"};
    public static final String[] Ar2 = new String[]{"mute", "tắt tiếng", "tắt âm thanh"};
    public static final String[] Ar3 = new String[]{"picture mode", "mode hình ảnh"};
    public static final String[] Ar4 = new String[]{"sound mode", "mode âm thanh"};
    public static final String[] Ar5 = new String[]{"zoom", "phóng hình"};
    /**
     * Ar6 through Ar15 each hold a single Vietnamese digit word, from một up to chín, followed by
     * không.
     */
    public static final String[] Ar6 = new String[]{"một"};
    public static final String[] Ar7 = new String[]{"hai"};
    public static final String[] Ar8 = new String[]{"ba"};
    public static final String[] Ar9 = new String[]{"bốn"};
    public static final String[] Ar10 = new String[]{"năm"};
    public static final String[] Ar11 = new String[]{"sáu"};
    public static final String[] Ar12 = new String[]{"bảy"};
    public static final String[] Ar13 = new String[]{"tám"};
    public static final String[] Ar14 = new String[]{"chín"};
    public static final String[] Ar15 = new String[]{"không"};
    public static final String[] Ar16 = new String[]{"mouse", "chuột"};
    public static final String[] Ar17 = new String[]{"return", "quay lại", "trở lại"};
    public static final String[] Ar18 = new String[]{"information", "thông tin"};
    public static final String[] Ar19 = new String[]{"up", "lên"};
    public static final String[] Ar20 = new String[]{"home", "trang chủ"};
    /**
     * Built from tăng followed by three of the ArVol words (loa is left out), plus the English
     * volume forms. Ar33 mirrors it with giảm and trừ.
     */
    public static final String[] Ar21 = new String[]{"volume up", "volume cộng", "tăng âm lượng", "tăng tiếng", "tăng âm thanh"};
    public static final String[] Ar22 = new String[]{"epg", "chương trình số"};
    /**
     * Puts tăng before and cộng after each of kênh, cân and kinh. Ar35 mirrors this with giảm and
     * trừ.
     */
    public static final String[] Ar23 = new String[]{"channel up", "tăng kênh", "kênh cộng", "tăng cân", "cân cộng", "tăng kinh", "kinh cộng"};
    public static final String[] Ar24 = new String[]{"left", "trái"};
    public static final String[] Ar25 = new String[]{"enter", "ok", "xác nhận"};
    public static final String[] Ar26 = new String[]{"right", "phải"};
    public static final String[] Ar28 = new String[]{"input", "source", "ngõ vào"};
    public static final String[] Ar30 = new String[]{"menu", "danh mục", "trình đơn"};
    public static final String[] Ar31 = new String[]{"down", "xuống"};
    public static final String[] Ar32 = new String[]{"exit", "thoát"};
    public static final String[] Ar33 = new String[]{"volume down", "volume trừ", "giảm âm lượng", "giảm tiếng", "giảm âm thanh"};
    /**
     * Ar34, Ar49, Ar51, Ar53, Ar56 and Ar58 hold only one English word each, with no Vietnamese
     * form.
     */
    public static final String[] Ar34 = new String[]{"audio"};
    public static final String[] Ar35 = new String[]{"channel down", "giảm kênh", "kênh trừ", "giảm cân", "cân trừ", "giảm kinh", "kinh trừ"};
    public static final String[] Ar36 = new String[]{"red", "đỏ"};
    public static final String[] Ar37 = new String[]{"green", "xanh lá"};
    public static final String[] Ar38 = new String[]{"yellow", "vàng"};
    public static final String[] Ar39 = new String[]{"blue", "xanh dương"};
    public static final String[] Ar40 = new String[]{"sleep", "hẹn giờ"};
    public static final String[] Ar41 = new String[]{"favorite list", "danh sánh yêu thích"};
    public static final String[] Ar42 = new String[]{"favorite up", "tăng kênh yêu thích"};
    public static final String[] Ar43 = new String[]{"favorite down", "giảm kênh yêu thích"};
    public static final String[] Ar44 = new String[]{"tivi radio"};
    public static final String[] Ar45 = new String[]{"sub title", "phụ đề"};
    public static final String[] Ar46 = new String[]{"stop", "dừng"};
    public static final String[] Ar47 = new String[]{"record", "ghi"};
    public static final String[] Ar48 = new String[]{"time shift", "dời thời gian"};
    public static final String[] Ar49 = new String[]{"reveal"};
    public static final String[] Ar50 = new String[]{"play pause"};
    public static final String[] Ar51 = new String[]{"index"};
    public static final String[] Ar52 = new String[]{"size", "kích thước"};
    public static final String[] Ar53 = new String[]{"mix"};
    public static final String[] Ar54 = new String[]{"cancel", "xóa"};
    public static final String[] Ar55 = new String[]{"google search", "tìm kiếm google"};
    public static final String[] Ar56 = new String[]{"voice"};
    public static final String[] Ar57 = new String[]{"ztv", "giải trí việt"};
    public static final String[] Ar58 = new String[]{"youtube"};
    /**
     * Jarvis checks each entry plus a space against the start of the lowercased text. Trying them
     * in this order folds "ti vi tăng kênh" into "tivi tăng kênh", which gives trigger tivi and
     * words tăng, kênh. Each entry is also passed to String.replaceAll on the first word, so
     * entries act as regular expressions and must not contain pattern metacharacters.
     */
    public static final String[] Ar59 = new String[]{"tv", "tivi", "TV", "ti vi"};
    public static final String[] Ar60 = new String[]{"vga", "máy tính"};
    /**
     * Ar61 and Ar62 share the bare av and AV, and Ar63 to Ar65 share hdmi. Only the numbered forms
     * tell these arrays apart.
     */
    public static final String[] Ar61 = new String[]{"av", "AV", "av1", "av 1"};
    public static final String[] Ar62 = new String[]{"av", "AV", "av2", "av 2"};
    public static final String[] Ar63 = new String[]{"hdmi", "hdmi1", "hdmi 1"};
    public static final String[] Ar64 = new String[]{"hdmi", "hdmi2", "hdmi 2"};
    public static final String[] Ar65 = new String[]{"hdmi", "hdmi3", "hdmi 3"};
    /**
     * Ar66 and Ar67 have no bare usb entry, so only a numbered form matches them.
     */
    public static final String[] Ar66 = new String[]{"usb1", "usb 1"};
    public static final String[] Ar67 = new String[]{"usb2", "usb 2"};
}
