package com.baidu.aip.face.door.gfpay;

/**
 * Reply of a phone or WeChat binding; the app reads nothing from it.
 */
public class DataBind {
}
