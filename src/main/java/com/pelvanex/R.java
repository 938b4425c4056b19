package com.pelvanex;

/**
 * 图标和基础资源索引类。
 */
public final class R {

    private R() {
    }

    /**
     * 颜色资源索引。
     */
    public static final class color {

        /** 启动图标背景色。 */
        public static int ic_launcher_background = 0x7f020004;

        private color() {
        }
    }

    /**
     * 图片资源索引。
     */
    public static final class drawable {

        /** 返回箭头。 */
        public static int ic_back = 0x7f030000;

        /** AI 智能图标。 */
        public static int ic_ai_smart = 0x7f030001;

        private drawable() {
        }
    }

    /**
     * Mipmap 图标资源索引。
     */
    public static final class mipmap {

        /** 默认启动图标。 */
        public static int ic_launcher = 0x7f080000;

        /** 自适应启动图标前景。 */
        public static int ic_launcher_foreground = 0x7f080001;

        /** 圆形启动图标。 */
        public static int ic_launcher_round = 0x7f080002;

        private mipmap() {
        }
    }

    /**
     * 主题样式资源索引。
     */
    public static final class style {

        /** 全局 Kuaiz 主题。 */
        public static int Theme_Kuaiz = 0x7f0a000a;

        private style() {
        }
    }

    /**
     * 字符串资源索引。
     */
    public static final class string {

        /** 应用名称。 */
        public static int app_name = 0x7f090001;

        private string() {
        }
    }
}
