package com.baidu.aip.face.door.gfpay;

/**
 * Declaration order fixes ordinal() and the order of values().
 */
public enum  Group {
    Component,      // 控件相关
    Helper,         // 辅助控制相关
    Lab,            // 实验性 API 测试相关
    Other           //  其他
}
